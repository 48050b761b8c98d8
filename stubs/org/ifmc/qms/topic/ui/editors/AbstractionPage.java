/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.measures.engine.data.MeasureResult;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.topic.state.exception.ModuleException;
import org.ifmc.qms.topic.ui.TopicUIPlugin;
import org.ifmc.qms.topic.ui.model.handlers.TopicViewHandler;
import org.ifmc.qms.topic.ui.parts.GraphicalTopicViewer;

/**
 * A page of a topic editor showing its viewer. In a master/detail editor the subclass makes the
 * viewer; the flat page of a TopicEditor makes an AbstractionViewer.
 */
public class AbstractionPage {

    protected GraphicalTopicViewer viewer;

    protected AbstractionPage() {
    }

    /**
     * A page of the flat editor parent. masterDetail tells a page of a master/detail editor from a
     * plain page of questions; both show the same question forms here.
     */
    public AbstractionPage(TopicEditor parent, boolean masterDetail) {
        viewer = new AbstractionViewer(parent, false);
        registerViewer();
    }

    public GraphicalTopicViewer getViewer() {
        return viewer;
    }

    /** Lets the viewer follow the selections and state changes of the other viewers. */
    protected void registerViewer() {
        TopicUIPlugin.getDefault().getSelectionSynchronizer().addViewer(viewer);
        TopicUIPlugin.getDefault().getStateSynchronizer().addViewer(viewer);
    }

    /** The viewer's controls, made in parent. */
    public Composite createPageControl(Composite parent) {
        return viewer.createControl(parent);
    }

    public void doSave() {
        viewer.doSave();
    }

    /** Saves the model; topicDao is the stored record the view handler's model belongs to. */
    public void doSave(Object topicDao) {
        viewer.doSave();
    }

    public boolean isDirty() {
        return viewer.isDirty();
    }

    protected void setDirty(boolean dirty) {
        viewer.setDirty(dirty);
    }

    /** Works out the topic's measures on the model and hands each result to setMeasureResult. */
    protected void setMeasureResults() throws ModuleException {
        TopicManager manager = ((TopicViewHandler) viewer.getHandler()).getModuleManager();
        if (manager.getModuleRequest().getTimePeriod().findTopic(manager.getModuleRequest().getTopicName()) == null) {
            throw new ModuleException("No topic " + manager.getModuleRequest().getTopicName() + " in the time period");
        }
        for (Rule rule : GraphicalTopicViewer.measures(manager.getModuleRequest(), manager.getModel())) {
            setMeasureResult(rule, new MeasureResult(rule.getMeasureValue()));
        }
    }

    /** Takes the result of one measure; nothing by default. */
    protected void setMeasureResult(Rule rule, MeasureResult result) {
    }

    /** Turns a link's fragment into the code of the question it points at. */
    protected String munge(String urlFragment) {
        return urlFragment;
    }

    public void dispose() {
        TopicUIPlugin.getDefault().getSelectionSynchronizer().removeViewer(viewer);
        TopicUIPlugin.getDefault().getStateSynchronizer().removeViewer(viewer);
        viewer.dispose();
    }
}
