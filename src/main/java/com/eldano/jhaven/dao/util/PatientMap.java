package com.eldano.jhaven.dao.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;

/**
 * Maps the patient's columns to their labels, to the form fields that show them, and to the
 * assessment's PATIENT snapshot (AssessmentHistory rows named by column).
 */
public class PatientMap {

    /** Column, Patient property, label, form field (null when no form field shows it). */
    private static final String[][] COLUMNS = {
        { "FIRST_NAME", "firstName", "First Name (M0040)", null },
        { "MIDDLE_INITIAL", "middleInitial", "Middle Initial (M0040)", null },
        { "LAST_NAME", "lastName", "Last Name (M0040)", null },
        { "SUFFIX", "suffix", "Suffix (M0040)", null },
        { "STATE_CODE", "stateCode", "State (M0050)", null },
        { "ZIP_CODE", "zipCode", "Zip Code (M0060)", null },
        { "MEDICARE_NUMBER", "medicareNumber", "Medicare Number (M0063)", "M0063" },
        { "SOCIAL_SEC_NUMBER", "socialSecurityNumber", "Social Security Number (M0064)", "M0064" },
        { "MEDICAID_NUMBER", "medicaidNumber", "Medicaid Number (M0065)", "M0065" },
        { "BIRTH_DT", "birthDate", "Birth Date (M0066)", "M0066" },
        { "GENDER_CODE", "genderCode", "Gender (M0069)", null },
        { "ETHNICITY_CODE", "ethnicityCode", "Ethnicity (M0140)", null },
        { "BIRTH_SUBMIT_CODE", "birthDateSubmitCode", "Birth Date Submit Code", null } };

    /** The number of columns the Demographics group shows. */
    private static final int SHOWN = 12;

    /** The column table is fixed in this class, so there is nothing to load into it; the search area given is not changed. */
    public static void loadSearchArea(SearchArea area) {
    }

    public static String[] getDetails() {
        return columns(COLUMNS);
    }

    /** The form field that shows the column, or null. */
    public static String getFormFieldFromColumn(String column) {
        return formField(COLUMNS, column);
    }

    /** The patient's values in the order of the Demographics labels (the version does not change them). */
    public static List<String> getFieldValues(Patient patient, String version) {
        return displayValues(values(patient, COLUMNS));
    }

    /** The same values from the topic's PATIENT snapshot; all "" when it has none. */
    public static List<String> getFieldValuesFromHistory(Topic topic) {
        return displayValues(history(topic, "PATIENT"));
    }

    /** Puts the snapshot value into the patient's column. */
    public static Patient setPatientValueWithAssessmentHist(Patient patient, AssessmentHistory history) {
        for (String[] c : COLUMNS) {
            if (c[0].equals(history.getQuestionCode())) {
                try {
                    Patient.class.getMethod("set" + StringUtils.capitalize(c[1]), String.class).invoke(patient, history.getName());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return patient;
    }

    /**
     * Puts the patient's current value of a form field (see FormFields) into the answer. A new
     * answer with a value goes to toAdd; an answer whose value is now empty goes to toDelete,
     * and out of answers unless the caller is iterating over answers (inIteration).
     */
    public static void refreshAnswer(Patient patient, Answer answer, String formField, ArrayList<String> handled,
        Set<Answer> answers, Topic topic, ArrayList<Answer> toDelete, boolean inIteration, ArrayList<Answer> toAdd) {
        if (!handled.contains(formField)) {
            handled.add(formField);
        }
        String value = formValue(patient, formField);
        boolean isNew = !answers.contains(answer);
        if (value.length() == 0) {
            if (!isNew) {
                toDelete.add(answer);
                if (!inIteration) {
                    answers.remove(answer);
                }
            }
            return;
        }
        answer.setName(value);
        answer.setDescription(value);
        if (isNew) {
            toAdd.add(answer);
        }
    }

    /** A PATIENT snapshot of the patient: one row per column. */
    public static Set<AssessmentHistory> snapshot(Patient patient) {
        return snapshot(patient, COLUMNS, "PATIENT");
    }

    /** The value of a form field; "NA"/"UK" for the *_NA/*_UK box of an empty field. */
    private static String formValue(Patient patient, String formField) {
        boolean box = formField.endsWith("_NA") || formField.endsWith("_UK");
        String field = box ? formField.substring(0, formField.length() - 3) : formField;
        Map<String, String> values = values(patient, COLUMNS);
        for (String[] c : COLUMNS) {
            if (field.equals(c[3])) {
                String value = "BIRTH_DT".equals(c[0]) ? displayValues(values).get(9) : values.get(c[0]);
                if (box) {
                    return value.length() == 0 ? formField.substring(formField.length() - 2) : "";
                }
                return value;
            }
        }
        return "";
    }

    /** The shown values in order, the birth date formatted for display. */
    private static List<String> displayValues(Map<String, String> values) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < SHOWN; i++) {
            shown.add(values.containsKey(COLUMNS[i][0]) ? values.get(COLUMNS[i][0]) : "");
        }
        try {
            shown.set(9, BirthdateUtil.getDisplayFormattedDateString(values.get("BIRTH_DT"), values.get("BIRTH_SUBMIT_CODE")));
        } catch (ParseException e) {
            // shown as stored
        }
        return shown;
    }

    static String[] columns(String[][] table) {
        String[] columns = new String[table.length];
        for (int i = 0; i < table.length; i++) {
            columns[i] = table[i][0];
        }
        return columns;
    }

    static String formField(String[][] table, String column) {
        for (String[] c : table) {
            if (c[0].equals(column)) {
                return c[3];
            }
        }
        return null;
    }

    /** Column to value ("" for null) of the bean's properties. */
    static Map<String, String> values(Object bean, String[][] table) {
        Map<String, String> values = new HashMap<String, String>();
        for (String[] c : table) {
            try {
                Object value = bean.getClass().getMethod("get" + StringUtils.capitalize(c[1])).invoke(bean);
                values.put(c[0], value == null ? "" : value.toString());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    /** Column to value of the topic's snapshot of this type. */
    static Map<String, String> history(Topic topic, String type) {
        Map<String, String> values = new HashMap<String, String>();
        for (AssessmentHistory h : topic.getAssessmentHistory()) {
            if (type.equals(h.getType())) {
                values.put(h.getQuestionCode(), StringUtils.trimToEmpty(h.getName()));
            }
        }
        return values;
    }

    static Set<AssessmentHistory> snapshot(Object bean, String[][] table, String type) {
        Map<String, String> values = values(bean, table);
        Set<AssessmentHistory> rows = new HashSet<AssessmentHistory>();
        for (String[] c : table) {
            AssessmentHistory h = new AssessmentHistory();
            h.setType(type);
            h.setQuestionCode(c[0]);
            h.setName(values.get(c[0]));
            h.setDescription(c[2]);
            rows.add(h);
        }
        return rows;
    }

    /**
     * The value of a check-box field as the patient keeps it: the codes of its checked choices
     * (a choice shows as "code - text") joined by commas, e.g. "NA" for a checked M0063_NA box,
     * "1,3" for M0150; "" when none is checked.
     */
    public static Object checkBoxValue(String field, PropertyEditor editor) {
        Object value = editor.getValue();
        List<String> codes = new ArrayList<String>();
        for (Object choice : value instanceof Object[] ? (Object[]) value : new Object[] { value }) {
            String text = choice == null ? "" : choice.toString().trim();
            if (text.length() > 0) {
                codes.add(text.contains(" -") ? text.substring(0, text.indexOf(" -")).trim() : text);
            }
        }
        return StringUtils.join(codes, ",");
    }

    /** Shows the patient's saved M0150 payer codes (joined by commas) in the field's editor. */
    public static void refreshFieldWithSavedData(Patient patient, PropertyEditor editor, String field) {
        editor.setValue(patient.getM0150().split(","));
    }
}
