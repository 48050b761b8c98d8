/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.module;

import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.module.request.IModuleRequest;
import org.ifmc.qms.project.Model;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.topic.state.exception.ModuleException;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.view.handlers.ModelContext;

/**
 * Runs one topic request: holds the topic model loaded for it, with the request's demographic,
 * and the model's context.
 */
public class TopicManager {

    private final IModuleRequest request;
    private final Topic model;
    private final ModelContext modelContext = new ModelContext();

    public TopicManager(IModuleRequest request) throws ModuleException {
        this.request = request;
        this.model = loadTopic(request.getTopicName(), request.getTimePeriod());
        model.setDemographic(request.getDemographic());
    }

    /** A new model of the named topic of the period, from the project data. */
    public static Topic loadTopic(String name, TimePeriod period) throws ModuleException {
        org.ifmc.qms.project.Topic topic = period == null ? null : period.findTopic(name);
        if (topic == null) {
            throw new ModuleException("No topic " + name + " in the time period");
        }
        for (Model m : ProjectUtils.getProject().getModel()) {
            if (m.getName().equals(topic.getModel())) {
                try {
                    return DatamodelFactory.eINSTANCE.loadModel(m.getFile(), new Topic(name));
                } catch (Exception e) {
                    throw new ModuleException("The model " + m.getName() + " cannot be read: " + e);
                }
            }
        }
        throw new ModuleException("No model " + topic.getModel() + " in the project");
    }

    public Topic getModel() {
        return model;
    }

    public IModuleRequest getModuleRequest() {
        return request;
    }

    public ModelContext getModelContext() {
        return modelContext;
    }
}
