/*
 * Drives FormValidationAdapter directly with maps of typed values. On the Assessment form, a
 * determination first fails its rule and then passes. Dates that are blank, malformed, in the
 * future or before the patient's birth are checked while a patient service is open, and again
 * after that service is closed.
 */
package com.eldano.jhaven.topic.ui.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.PatientDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.view.handlers.formvalidation.FormValidationAdapter;
import org.junit.Test;

/** The shipped rules of the forms "Assessment" and "patient", used as the wizard uses them. */
public class FormValidationTest {

    /**
     * Wraps one value and its type as a single form field.
     */
    private static FormData data(String value, DataTypes.Type type) {
        return new FormData(new SingleData(value, type));
    }

    private static String errorFields(FormValidationAdapter fva, Map<String, FormData> values) throws Exception {
        fva.doValidate(values);
        return fva.getErrorFields().toString();
    }

    @Test
    public void assessmentRejectsABadDeterminationAndAcceptsGoodOnes() throws Exception {
        FormValidationAdapter fva = new FormValidationAdapter("Assessment");
        Map<String, FormData> values = new HashMap<String, FormData>();
        values.put("M0100", data("02", DataTypes.Type.String));
        values.put("SPEC", data("2.10", DataTypes.Type.String));
        // With M0100 at 02 and SPEC at 2.10, exactly one error comes back, on M0100 with severity
        // 2, and the error fields list it too.
        List<ValidationError> errors = fva.doValidate(values);
        assertEquals(1, errors.size());
        assertEquals("M0100", errors.get(0).getItem());
        assertEquals(2, errors.get(0).getSeverity());
        assertEquals("[M0100]", fva.getErrorFields().toString());

        values.put("M0100", data("XX", DataTypes.Type.String));
        // Each run resets the error fields, so after a passing run they are empty rather than
        // still holding M0100.
        assertTrue(fva.doValidate(values).isEmpty());
        assertTrue(fva.getErrorFields().isEmpty());
        fva.close();
    }

    /** Dates are checked as dates, against today, and against values other open forms were given. */
    @Test
    public void demographicDatesAgainstTodayAndThePatientsBirthDate() throws Exception {
        // the editor's patient service: Mary Jones, born 1938-04-12
        FormValidationAdapter patient = CARTFormValidationUtil.initializePatientExpressionService(new PatientDAO().find("PA1"));

        FormValidationAdapter fva = new FormValidationAdapter("Assessment");
        Map<String, FormData> values = new HashMap<String, FormData>();
        // Blank abstractor, an abstraction date one day before the patient's birth, a termination
        // date two days before it, a date with an impossible month and day, and a date far in the
        // future.
        values.put("ABSTRACTOR", data("", DataTypes.Type.String));
        values.put("ABSTRACT_DATE", data("04-11-1938", DataTypes.Type.Date));
        values.put("USER_TRMNTN_DT", data("04-10-1938", DataTypes.Type.Date));
        values.put("VALID_DT", data("13-45-2012", DataTypes.Type.Date));
        values.put("VALID_DT_RANGE", data("01-01-2999", DataTypes.Type.Date));
        StringBuilder codes = new StringBuilder();
        for (ValidationError e : fva.doValidate(values)) {
            codes.append(e.getCode()).append(':').append(e.getSeverity()).append(' ');
        }
        // Five errors in the order the adapter returns them, one of them with severity 1.
        assertEquals("03950020:2 03950024:2 03950031:1 03950040:2 03950041:2 ", codes.toString());

        // born that day; the birth date is gone with the patient service
        values.put("ABSTRACT_DATE", data("04-12-1938", DataTypes.Type.Date));
        values.put("USER_TRMNTN_DT", data("", DataTypes.Type.Date));
        values.put("ABSTRACTOR", data("abs1", DataTypes.Type.String));
        // An abstraction date on the birth day itself is accepted, so only the two bad dates
        // remain.
        assertEquals("[VALID_DT, VALID_DT_RANGE]", errorFields(fva, values));
        values.put("ABSTRACT_DATE", data("04-11-1938", DataTypes.Type.Date));
        // One day earlier fails again, showing the birth date still comes from the open patient
        // service.
        assertEquals("[ABSTRACT_DATE, VALID_DT, VALID_DT_RANGE]", errorFields(fva, values));
        CARTFormValidationUtil.closeValidator(patient);
        // Closing with null is accepted without an error.
        CARTFormValidationUtil.closeValidator(null);
        values.put("VALID_DT", data("01-01-2012", DataTypes.Type.Date));
        values.put("VALID_DT_RANGE", data("01-01-2012", DataTypes.Type.Date));
        assertTrue(fva.doValidate(values).isEmpty());
        fva.close();
    }
}
