package com.eldano.jhaven.topic.util;

import com.eldano.jhaven.dao.dt.Topic;

import java.util.Date;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.topic.util.DemographicModelUtil;

/**
 * Maps an assessment's demographic values between the topic engine's demographic and the stored
 * assessment.
 */
public class DemographicUtil {

	/** Copies the demographic values into the assessment. */
	public static void mapDemographicToDAO(Demographic demographic, Topic topic) {
		DemographicModelUtil util = new DemographicModelUtil();
		topic.setAbstractionDate((Date) util.getDemographicProperty(demographic, "abstractionDate"));
		topic.setAbstractor((String) util.getDemographicProperty(demographic, "Abstractor"));
		topic.setAdmitDate((Date) util.getDemographicProperty(demographic, "AdmitDate"));
		topic.setDischargeDate((Date) util.getDemographicProperty(demographic, "DischargeDate"));
		topic.setSocDate((Date) util.getDemographicProperty(demographic, "SocDate"));
		topic.setRocDate((Date) util.getDemographicProperty(demographic, "RocDate"));
	}
}
