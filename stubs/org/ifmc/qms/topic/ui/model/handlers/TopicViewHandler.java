/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.model.handlers;

import java.util.ArrayList;
import java.util.List;

import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.service.exceptions.ServiceException;
import org.ifmc.qms.topic.util.DataModelUtil;
import org.ifmc.qms.view.handlers.IQMSViewHandler;

/**
 * Loads the answers of a running topic from its request's store into the model, and saves the
 * model's answers back. A stored answer name may carry the tags "|NA" (not assessed) and "|0"
 * (not selected), which load turns into the answer's flags.
 */
public class TopicViewHandler implements IQMSViewHandler {

    private final TopicManager manager;

    public TopicViewHandler(TopicManager manager) {
        this.manager = manager;
    }

    public TopicManager getModuleManager() {
        return manager;
    }

    public DbHandler getDbHandler() {
        return new DbHandler();
    }

    /** Replaces the selected answers of every question with the stored ones. */
    public void load() {
        Model model = manager.getModel();
        for (Category c : model.getCategory()) {
            for (Question q : c.getQuestion()) {
                q.getSelected().clear();
            }
        }
        for (String[] row : manager.getModuleRequest().loadAnswers()) {
            Question q = DataModelUtil.getQuestion(model, row[0]);
            if (q != null && row[1] != null) {
                Answer a = DatamodelFactory.eINSTANCE.createAnswer();
                a.setNotAssessed(row[1].contains("|NA"));
                a.setSelected(!row[1].contains("|0"));
                a.setName(row[1].replace("|NA", "").replace("|0", ""));
                a.setDescription(row[2]);
                q.getSelected().add(a);
            }
        }
    }

    /**
     * Hands every question code of the model and its selected answers, tagged with their flags, to
     * the request's store.
     */
    public void saveCurrentTopicToDatabase() throws ServiceException {
        List<String> codes = new ArrayList<String>();
        List<String[]> rows = new ArrayList<String[]>();
        for (Category c : manager.getModel().getCategory()) {
            for (Question q : c.getQuestion()) {
                codes.add(q.getName());
                for (Answer a : q.getSelected()) {
                    String name = a.getName();
                    name += a.isNotAssessed() && !name.contains("|NA") ? "|NA" : "";
                    name += !a.isSelected() && !name.contains("|0") ? "|0" : "";
                    rows.add(new String[] { q.getName(), name, a.getDescription() });
                }
            }
        }
        try {
            manager.getModuleRequest().saveAnswers(codes, rows);
        } catch (Exception e) {
            throw new ServiceException("The answers cannot be saved", e);
        }
    }

    /** Maps a running model to the application's stored record. */
    public class DbHandler {

        /** The request's stored record when model is this handler's model, else null. */
        public Object getTopicDAOFromModel(Model model) {
            return model == manager.getModel() ? manager.getModuleRequest().getTopicDAO() : null;
        }
    }
}
