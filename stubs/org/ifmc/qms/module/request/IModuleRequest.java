/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.module.request;

import java.util.List;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.project.TimePeriod;

/**
 * A request to run a topic: what the application gives the topic engine. The engine loads the
 * topic of that name from the time period's project data, and reaches the stored answers only
 * through loadAnswers and saveAnswers: each answer is a {question code, name, description}
 * triple.
 */
public interface IModuleRequest {

    String getTopicName();

    TimePeriod getTimePeriod();

    Demographic getDemographic();

    /** The application's stored record of the topic. */
    Object getTopicDAO();

    /** The stored answers of the topic. */
    List<String[]> loadAnswers();

    /** Stores the topic's answers: the given ones for each question code listed in codes. */
    void saveAnswers(List<String> codes, List<String[]> answers) throws Exception;
}
