package com.eldano.jhaven.topic.ui.util;

import com.eldano.jhaven.dao.dt.Patient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ifmc.qms.entity.demographic.Demographic;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.topic.util.DemographicModelUtil;
import org.ifmc.qms.util.DateUtils;
import org.ifmc.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * Opens validators that hold an assessment's demographic values or its patient's values, so that
 * the validation rules can refer to them until the validator is closed.
 */
public class CARTFormValidationUtil {

	/** A validator of the form "Assessment" holding the demographic dates (one rule set serves every version). */
	public static FormValidationAdapter initializeDemographicExpressionService(Demographic demographic, String version) {
		DemographicModelUtil util = new DemographicModelUtil();
		Map<String, FormData> values = new HashMap<String, FormData>();
		values.put("AdmitDate", date((Date) util.getDemographicProperty(demographic, "AdmitDate")));
		values.put("DischargeDate", date((Date) util.getDemographicProperty(demographic, "DischargeDate")));
		values.put("ABSTRACT_DATE", date((Date) util.getDemographicProperty(demographic, "abstractionDate")));
		FormValidationAdapter fva = new FormValidationAdapter("Assessment");
		fva.applyData(values);
		return fva;
	}

	public static FormValidationAdapter initializeDemographicExpressionService(Demographic demographic) {
		return initializeDemographicExpressionService(demographic, "3.0");
	}

	/** A validator of the form "patient" holding the patient's birth date (M0066, MM-dd-yyyy). */
	public static FormValidationAdapter initializePatientExpressionService(Patient patient) {
		Map<String, FormData> values = new HashMap<String, FormData>();
		String birth = patient.getBirthDate();
		// stored as yyyy-MM-dd
		values.put("M0066", new FormData(new SingleData(birth == null || birth.length() < 10 ? null
				: birth.substring(5, 7) + "-" + birth.substring(8, 10) + "-" + birth.substring(0, 4), DataTypes.Type.Date)));
		FormValidationAdapter fva = new FormValidationAdapter("patient");
		fva.applyData(values);
		return fva;
	}

	public static void closeValidator(FormValidationAdapter fva) {
		if (fva != null) {
			fva.close();
		}
	}

	private static FormData date(Date date) {
		return new FormData(new SingleData(DateUtils.getDate(date, "MM-dd-yyyy"), DataTypes.Type.Date));
	}
}
