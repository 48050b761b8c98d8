/*
 * Keeps a UI's preference state for topics: the time periods found for a date or version, the
 * topic names and versions those periods hold, the topics the user picked, and a cache of measure
 * lists keyed by topic name and version. One of the initModel methods must run first; it fills
 * timePeriodList and nTopicPerTimePer through populateModelData. Topics are then chosen through
 * addTopic or setTopics. createTopicMeasuresMap fetches measures for each chosen topic in each
 * period into cachedMeasuresList, which getMeasures, getTopicRule and getParent then search.
 */
package com.eldano.jhaven.topic.ui.model;

import com.eldano.jhaven.app.APPPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.ifmc.qms.module.util.MeasureUtil;
import org.ifmc.qms.module.util.TopicRule;
import org.ifmc.qms.project.TimePeriod;
import org.ifmc.qms.project.Topic;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;

public class PreferencesModel {

	/**
	 * One entry per topic name and version pair; createTopicMeasuresMap adds to it and never
	 * removes from it.
	 */
	private List<CachedMeasureModel> cachedMeasuresList = new ArrayList<CachedMeasureModel>();
	private List<String> topics = new ArrayList<String>();//selected objects from the list
	private List<String> nTopicPerTimePer; //name of all the topics of all the versions
	private List<String> versions;
	private List<TimePeriod> timePeriodList;//time period for the selected date
	private Date selectedDate;
	private boolean initialized = false;


	public void initModel(Date selectedDate) {
		// Loading runs again only while the model is uninitialized or the last load found no time
		// periods, so repeated calls after a successful load change nothing, including the stored
		// date.
		if(!isInitialized() || timePeriodList.isEmpty()) {
			this.selectedDate = selectedDate;
			timePeriodList = ProjectUtils.getTimePeriodsForSelectedDate(APPPlugin.appName() , selectedDate);
			populateModelData(timePeriodList);
			setInitialized(true);
		}
	}

	public void initModel(String version) {
		if(!isInitialized() || timePeriodList.isEmpty()) {
			// Unlike the date overload, this leaves selectedDate as it was, and getProjectVersion
			// still reads that field.
			timePeriodList = ProjectUtils.getTimePeriodsForVersion(APPPlugin.appName(), version);
			populateModelData(timePeriodList);
			setInitialized(true);
		}
	}

	/**
	 * Populate necessary data
	 * @param timePeriods
	 */
	private void populateModelData (Collection<TimePeriod> timePeriods) {
		// Both lists are rebuilt on every call, and a topic name found in several periods is added
		// once per period. For example, two periods that each hold topic A give [A, A].
		nTopicPerTimePer = new ArrayList<String>();
		versions = new ArrayList<String>();
		for(TimePeriod tp : timePeriods) {
			versions.add(tp.getVersion().toString());
			Collection<Topic> topics = tp.getTopic();
			for(Topic t : topics) {
				nTopicPerTimePer.add(t.getName());
			}
		}
	}

	public List<String> getTopics() {
		return topics;
	}

	public void addTopic(String topic) {
		// Adding a topic that is already present does nothing, so the list holds no duplicates
		// through this path.
		if(!topics.contains(topic)) {
			topics.add(topic);
		}
	}

	public String getProjectVersion(String topic) {
		// Resolves the version from the stored periods and date. getMeasures calls this for each
		// cache entry it checks.
		return ProjectUtils.getVersionForSelectedDateAndTopic(timePeriodList, APPPlugin.appName(), selectedDate, topic);
	}

	public void createTopicMeasuresMap() {
		for(TimePeriod tp : timePeriodList) {
			for(String topicName : nTopicPerTimePer) {
				// The cache check also skips the duplicate names that populateModelData can
				// produce. For example, with [A, A] and one period of version 2, the first A
				// fetches and caches (A, 2), and the second finds (A, 2) already there.
				if(getTopics().contains(topicName) && !isTopicExistInCache(topicName , tp.getVersion().toString())) {
					List<TopicRule> measureList = MeasureUtil.getMeasureList(
							((XMLCalendar)tp.getStartDate()).getDate(),
							((XMLCalendar)tp.getEndDate()).getDate(), 
							topicName, 
							PerspectiveUtils.getCurrentPerspectiveId(), 
							APPPlugin.appName());
					CachedMeasureModel cachedMeasureModel = new CachedMeasureModel(topicName , measureList , tp.getVersion().toString());
					cachedMeasuresList.add(cachedMeasureModel);
				}
			}
		}
	}

	private boolean isTopicExistInCache(String topic, String version) {
		for(CachedMeasureModel cachedMeasureModel : cachedMeasuresList) {
			if(cachedMeasureModel.getTopic().equals(topic) && cachedMeasureModel.getVersion().equals(version)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matching uses the list's contains, so it depends on TopicRule equality. The topic of the
	 * first cached entry holding the rule wins, and null means no entry holds it.
	 */
	public String getParent(TopicRule obj) {
		for(CachedMeasureModel cachedMeasureModel : cachedMeasuresList) {
			List<TopicRule> topicRulesList = cachedMeasureModel.getTopicRules();
			if(topicRulesList.contains(obj))
				return cachedMeasureModel.getTopic();
		}
		return null;
	}

	public List<TopicRule> getMeasures(String topic) {
		for(CachedMeasureModel cachedMeasureModel : cachedMeasuresList) {
			// Only the entry whose version equals the topic's current project version is returned.
			// It returns null when createTopicMeasuresMap has not cached that pair.
			if(cachedMeasureModel.getTopic().equals(topic) && cachedMeasureModel.getVersion().equals(getProjectVersion(topic))) {
				return cachedMeasureModel.getTopicRules();
			}
		}
		return null;
	}

	public TopicRule getTopicRule(String topicName, String measureCode) {
		List<TopicRule> measures = getMeasures(topicName);
		if(measures == null)
			return null;
		for(TopicRule topicRuleObj : measures) {
			// Compares the rule name with the measure code case-sensitively, and returns the first
			// match.
			if(topicRuleObj.getName().equals(measureCode)) {
				return topicRuleObj;
			}
		}
		return null;
	}

	public void setTopics(List<String> topics) {
		this.topics = topics;
	}

	public List<String> getNTopicPerTimePer() {
		return nTopicPerTimePer;
	}

	public List<TimePeriod> getTimePeriodList() {
		return timePeriodList;
	}

	public void setTimePeriodList(List<TimePeriod> timePeriodList) {
		this.timePeriodList = timePeriodList;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Drops the references to versions, the periods and the cache, but leaves the selected topics,
	 * the topic names and the initialized flag as they are.
	 */
	public void cleanUp() {
		versions = null;
		timePeriodList = null;
		cachedMeasuresList = null;
	}

	/**
	 * Inner class, so every instance is tied to the PreferencesModel that created it.
	 */
	public class CachedMeasureModel {
		private String topic;
		private List<TopicRule> topicRules;
		private String version;

		public CachedMeasureModel(String topic, List<TopicRule> topicRules, String version) {
			this.topic = topic;
			this.topicRules = topicRules;
			this.version = version;
		}
		public String getTopic() {
			return topic;
		}
		public void setTopic(String topic) {
			this.topic = topic;
		}
		public List<TopicRule> getTopicRules() {
			return topicRules;
		}
		public void setTopicRules(List<TopicRule> topicRules) {
			this.topicRules = topicRules;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
	}
}
