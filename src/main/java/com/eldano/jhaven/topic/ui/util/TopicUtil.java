/*
 * Fills a caller's form value map from a topic, its demographic data and a set of assessment
 * determinations, and sets two session attributes. populateFormFields builds a request model from
 * the topic and reads three demographic dates as MM-dd-yyyy strings. It then writes the record
 * type and correction number and copies each determination as a code and description pair. Entries
 * written later replace earlier ones under the same key.
 */
package com.eldano.jhaven.topic.ui.util;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.topic.CARTTopicRequest;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.expression.engine.data.DataTypes.Type;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.util.DateUtils;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;

public class TopicUtil {

	public static void populateFormFields(Topic topic, Map<String, FormData> valueMap, Set<AssessmentDetermination> assDeter) {
		
		// The session is the one for the current perspective, so the attributes set below are
		// scoped to it.
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		
		CARTTopicRequest model = CARTTopicUtil.createCARTTopicRequest(topic);
		Demographic d = model.getDemographic();
		DemographicModelUtil demoUtil = new DemographicModelUtil();
		
		String valueStr = null;
		
		// A date is stored only when the formatted string is non-null and non-empty; otherwise
		// that key keeps whatever the map already held.
		valueStr = DateUtils.getDate((Date)demoUtil.getDemographicProperty(d,"AdmitDate"), "MM-dd-yyyy" );
		if(valueStr != null && !"".equals(valueStr)) {
			valueMap.put("AdmitDate", new FormData(new SingleData(valueStr,Type.Date)) );
		}
		
		valueStr = DateUtils.getDate((Date)demoUtil.getDemographicProperty(d,"DischargeDate"), "MM-dd-yyyy" );
		if(valueStr != null && !"".equals(valueStr)) {
			valueMap.put("DischargeDate", new FormData(new SingleData(valueStr,Type.Date)) );
		}
		
		// The demographic abstractionDate property is stored under the form key ABSTRACT_DATE.
		valueStr = DateUtils.getDate((Date)demoUtil.getDemographicProperty(d,"abstractionDate"), "MM-dd-yyyy" );
		if(valueStr != null && !"".equals(valueStr)) {
			valueMap.put("ABSTRACT_DATE", new FormData(new SingleData(valueStr,Type.Date)) );
		}
		
		// Stops at the first non-null answer whose question code is M0100; null answers are
		// skipped.
		Set<Answer> answerSet = topic.getAnswers();
		Answer ans = null;
		Iterator<Answer> ansIter = answerSet.iterator();
		while(ansIter.hasNext()) {
			ans = ansIter.next();
			if(ans != null) {
				if("M0100".equals(ans.getQuestionCode()) ) {
					valueMap.put("M0100", new FormData(new SingleData(ans.getName(),Type.String)));
					break;
				}
			}
		}
		
		session.setAttribute("visibleRecordType", "M0100");
		
		// Always sets M0100 to the topic name, replacing any value taken from an answer above.
		valueMap.put("M0100", new FormData(new SingleData(topic.getName(),Type.String)));
		
		// A topic with no correction number gets the default "00".
		if (topic.getCorrectionNumber() != null)
		{
			valueMap.put("ASSMNT_CORRECTION_NUMBER", new FormData(new SingleData(topic.getCorrectionNumber(), Type.String)));
		}
		else
		{
			valueMap.put("ASSMNT_CORRECTION_NUMBER", new FormData(new SingleData("00", Type.String)));
		}

		// Requires the model's patient and provider to be non-null; the facility state code is
		// stored as-is, even if null.
		session.setAttribute("visibleState", model.getPatient().getProvider().getFacilityStateCode());
		
		LogUtils.log("Setting VISIBLE_STATE to: " + model.getPatient().getProvider().getFacilityStateCode(), TopicUtil.class.getPackage().getName());
		
		// A null set adds nothing. Determinations with an empty name are skipped; a name that is
		// null fails here. Code Q1 writes keys Q1 and Q1DESC.
		if(assDeter != null) {
			Iterator<AssessmentDetermination> i = assDeter.iterator();
			while(i.hasNext()) {
				AssessmentDetermination ad = i.next();
				String qc = ad.getQuestionCode();
				valueStr = ad.getName();
				if (valueStr.equals("")) continue;
				Type type = Type.String;
				valueMap.put(qc, new FormData(new SingleData(valueStr, type)));
				valueMap.put(qc + "DESC", new FormData(new SingleData(ad.getDescription(), type)));
			}
		}
		
		
	}
	
}
