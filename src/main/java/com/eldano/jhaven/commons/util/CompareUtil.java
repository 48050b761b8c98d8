package com.eldano.jhaven.commons.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;

/**
 * Finds what the administration screens changed in the patient or the agency since the
 * assessment's snapshot was taken.
 */
public class CompareUtil {

    /**
     * The patient's changed values: label to {snapshot value, current value}. With required
     * items, only columns whose form field is among them count; a null (no time period or model
     * for the topic) or empty list limits nothing.
     */
    public static SortedMap<String, String[]> patientUpdatedItems(Topic topic, Patient current, ArrayList<String> requiredItems) {
        return changes(topic, "PATIENT", PatientMap.snapshot(current), requiredItems);
    }

    /** The same for the patient's agency. */
    public static SortedMap<String, String[]> agencyUpdatedItems(Topic topic, Patient current, ArrayList<String> requiredItems) {
        return changes(topic, "PROVIDER", ProviderMap.snapshot((Provider) current.getProvider()), requiredItems);
    }

    private static SortedMap<String, String[]> changes(Topic topic, String type, Set<AssessmentHistory> now, ArrayList<String> requiredItems) {
        Map<String, String> current = new HashMap<String, String>();
        for (AssessmentHistory h : now) {
            current.put(h.getQuestionCode(), h.getName());
        }
        SortedMap<String, String[]> changed = new TreeMap<String, String[]>();
        for (AssessmentHistory h : topic.getAssessmentHistory()) {
            String column = h.getQuestionCode();
            String field = "PATIENT".equals(type) ? PatientMap.getFormFieldFromColumn(column) : ProviderMap.getFormFieldFromColumn(column);
            if (!type.equals(h.getType()) || (requiredItems != null && !requiredItems.isEmpty() && !requiredItems.contains(field))) {
                continue;
            }
            String before = StringUtils.trimToEmpty(h.getName());
            String after = StringUtils.trimToEmpty(current.get(column));
            if (!before.equals(after)) {
                changed.put(h.getDescription(), new String[] { before, after });
            }
        }
        return changed;
    }
}
