/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.ifmc.qms.datamodel.DatamodelFactory;
import org.ifmc.qms.module.util.TopicRule;
import org.ifmc.qms.project.Model;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.project.Topic;
import org.w3c.dom.Element;

/**
 * The project data: read on first use from project/project.xml on the class path. The project
 * is named after the application whose time periods, topics and models it holds; the look-ups
 * by application or project name find nothing for another name.
 */
public class ProjectUtils {

    private static Project project;

    public static synchronized Project getProject() {
        if (project == null) {
            try {
                project = read("project/project.xml");
            } catch (Exception e) {
                throw new IllegalStateException("The project data cannot be read", e);
            }
        }
        return project;
    }

    private static Project read(String resource) throws Exception {
        Element root = DatamodelFactory.read(resource);
        Project p = new Project(root.getAttribute("name"));
        for (Element m : DatamodelFactory.children(root, "model")) {
            p.getModel().add(new Model(m.getAttribute("name"), m.getAttribute("file")));
        }
        for (Element tp : DatamodelFactory.children(root, "timePeriod")) {
            TimePeriod period = new TimePeriod(tp.getAttribute("version"), tp.getAttribute("start"), tp.getAttribute("end"));
            for (Element t : DatamodelFactory.children(tp, "topic")) {
                Topic topic = new Topic(t.getAttribute("name"), t.getAttribute("model"));
                for (Element r : DatamodelFactory.children(t, "rule")) {
                    topic.getRule().add(new TopicRule(r.getAttribute("name")));
                }
                period.getTopic().add(topic);
            }
            p.getTimePeriod().add(period);
        }
        return p;
    }

    public static Project getCurrentProject() {
        return getProject();
    }

    /** The workspace folder, ending in a separator. */
    public static String getWorkspacePath() {
        return Platform.getInstanceLocation().getURL().getFile();
    }

    public static Collection<TimePeriod> getTimePeriodsForCurrentProject(String projectName) {
        return periods(projectName);
    }

    private static List<TimePeriod> periods(String name) {
        Project p = getProject();
        return p.getName().equals(name) ? p.getTimePeriod() : Collections.<TimePeriod>emptyList();
    }

    /** The periods that contain the date. */
    public static List<TimePeriod> getTimePeriodsForSelectedDate(String appName, Date date) {
        List<TimePeriod> result = new ArrayList<TimePeriod>();
        for (TimePeriod tp : periods(appName)) {
            if (tp.contains(date)) {
                result.add(tp);
            }
        }
        return result;
    }

    public static List<TimePeriod> getTimePeriodsForVersion(String appName, String version) {
        List<TimePeriod> result = new ArrayList<TimePeriod>();
        for (TimePeriod tp : periods(appName)) {
            if (tp.getVersion().equals(version)) {
                result.add(tp);
            }
        }
        return result;
    }

    /** The version of the first of the periods that contains the date and the topic, or null. */
    public static String getVersionForSelectedDateAndTopic(List<TimePeriod> periods, String appName, Date date, String topic) {
        TimePeriod tp = getTimePeriodForSelectedTopic(appName, topic, date, periods);
        return tp == null ? null : tp.getVersion();
    }

    /** The period of the date that holds the topic, or null. */
    public static TimePeriod getTimePeriodForSelectedTopic(String appName, String topic, Date date) {
        return getTimePeriodForSelectedTopic(appName, topic, date, periods(appName));
    }

    public static TimePeriod getTimePeriodForSelectedTopic(String appName, String topic, Date date, Collection<TimePeriod> periods) {
        for (TimePeriod tp : periods) {
            if (date != null && tp.contains(date) && tp.findTopic(topic) != null) {
                return tp;
            }
        }
        return null;
    }

    /** The period of the version that holds the topic, or null. */
    public static TimePeriod getTimePeriodForSelectedTopic(String appName, String topic, String version) {
        for (TimePeriod tp : getTimePeriodsForVersion(appName, version)) {
            if (tp.findTopic(topic) != null) {
                return tp;
            }
        }
        return null;
    }

    public static TimePeriod getTimePeriodForSelectedTopicVersion(String projectName, String topic, String version) {
        return getTimePeriodForSelectedTopic(projectName, topic, version);
    }

    /** The topic of that name in the period of that version, or null. */
    public static Topic findTopicInProject(String name, String version) {
        return findTopicInWorkspaceProject(getProject().getName(), name, version);
    }

    public static Topic findTopicInWorkspaceProject(String appName, String name, String version) {
        TimePeriod tp = getTimePeriodForSelectedTopic(appName, name, version);
        return tp == null ? null : tp.findTopic(name);
    }
}
