/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.module.util.ModuleUtil;
import org.ifmc.qms.module.util.TopicRule;
import org.ifmc.qms.project.Topic;
import org.ifmc.qms.topic.Rule;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.view.handlers.IQMSViewHandler;

/**
 * A viewer of a topic model inside an editor page: it builds the page's controls, keeps the
 * dirty state of its edits and tells the editor through fireDirtyChange. It makes no selections
 * of its own; the selections of the other viewers reach it through setSelection.
 */
public abstract class GraphicalTopicViewer implements ISelectionProvider, PropertyChangeListener {

    protected IEditorPart parentPart;
    protected IQMSViewHandler handler;
    /** What holds the page's forms (a TopicFormPage for question pages). */
    protected Object container;
    private Model model;
    private boolean dirty;
    private ISelection selection = StructuredSelection.EMPTY;
    private TableViewer measures;

    protected GraphicalTopicViewer(IEditorPart parentPart) {
        this.parentPart = parentPart;
    }

    /** Builds the viewer's controls in parent and returns the page composite. */
    public abstract Composite createControl(Composite parent);

    public void setHandler(IQMSViewHandler handler) {
        this.handler = handler;
    }

    public IQMSViewHandler getHandler() {
        return handler;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    protected Model getModel() {
        return model;
    }

    public Object getContainer() {
        return container;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        fireDirtyChange();
    }

    /** Called whenever the dirty state changes; tells nobody by default. */
    public void fireDirtyChange() {
    }

    /** Writes the viewer's edits; the viewer is clean afterwards. */
    public void doSave() {
        dirty = false;
    }

    /** Shows the measures again. */
    public void refresh() {
        if (measures != null && !measures.getControl().isDisposed()) {
            measures.setInput(measures(ModuleUtil.getCurrentModuleRequest(), model).toArray());
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    public ISelection getSelection() {
        return selection;
    }

    public void setSelection(ISelection selection) {
        this.selection = selection;
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    }

    public void dispose() {
        container = null;
        measures = null;
    }

    /** A table of the topic's measures, a Rule a row, in two columns: the measure and its value. */
    protected TableViewer createMeasuresTable(Composite parent, ITableLabelProvider labels) {
        measures = WidgetToolkit.createTableViewer(parent, new String[] {"Measure", "Value"}, SWT.BORDER, 300, false);
        measures.getTable().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        measures.setContentProvider(new ArrayContentProvider());
        measures.setLabelProvider(labels);
        refresh();
        return measures;
    }

    /**
     * The measures of the request's topic in its time period, with their results on the model:
     * a measure is named by an answer code, and its value is "1" when a question of the model has
     * that answer selected, else "0".
     */
    public static List<Rule> measures(IModuleRequest request, Model model) {
        List<Rule> rules = new ArrayList<Rule>();
        Topic topic = request == null || request.getTimePeriod() == null ? null
                : request.getTimePeriod().findTopic(request.getTopicName());
        if (topic != null) {
            for (TopicRule r : topic.getRule()) {
                rules.add(new Rule(r.getName(), topic.getName(), r.getName(), answered(model, r.getName()) ? "1" : "0"));
            }
        }
        return rules;
    }

    private static boolean answered(Model model, String code) {
        for (Category c : model == null ? new ArrayList<Category>() : model.getCategory()) {
            for (Question q : c.getQuestion()) {
                for (Answer a : q.getSelected()) {
                    if (code.equals(a.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
