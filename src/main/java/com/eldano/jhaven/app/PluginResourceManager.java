package com.eldano.jhaven.app;

import com.eldano.jhaven.app.exception.ExceptionHandler;

import java.util.Date;

import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.module.TopicManager;
import org.ifmc.qms.resource.manager.QMSProjectResources;
import org.ifmc.qms.util.ProjectUtils;

/**
 * Loads the application's project resources: its question models and its topics.
 */
public class PluginResourceManager {

    /**
     * @param model a model of the project, or null
     * @return the question model it names, freshly read; null for a null model or an unreadable file
     */
    public Model loadModel(org.ifmc.qms.project.Model model) {
        if (model == null) {
            return null;
        }
        try {
            return DatamodelFactory.eINSTANCE.loadModel(model.getFile(), new Model());
        } catch (Exception e) {
            ExceptionHandler.handleException(e, false);
            return null;
        }
    }

    /**
     * The topic model of that name in the time period that runs from start to end.
     */
    public QMSProjectResources loadTopicResources(String topicName, Date start, Date end) throws Exception {
        return new QMSProjectResources(TopicManager.loadTopic(topicName,
                ProjectUtils.getTimePeriodForSelectedTopic(APPPlugin.appName(), topicName, start)));
    }
}
