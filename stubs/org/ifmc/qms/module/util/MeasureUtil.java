/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.module.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.project.Topic;
import org.ifmc.qms.util.ProjectUtils;

/**
 * The measures of the topics in the project data.
 */
public class MeasureUtil {

    /** The measures of the topic in the application's periods that contain start and end. */
    public static List<TopicRule> getMeasureList(Date start, Date end, String topicName, String perspectiveId, String appName) {
        List<TopicRule> measures = new ArrayList<TopicRule>();
        for (TimePeriod tp : ProjectUtils.getTimePeriodsForSelectedDate(appName, start)) {
            Topic topic = tp.findTopic(topicName);
            if (tp.contains(end) && topic != null) {
                measures.addAll(topic.getRule());
            }
        }
        return measures;
    }
}
