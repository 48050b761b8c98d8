package com.eldano.jhaven.dao.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;

/**
 * Maps the agency's columns to their labels, to the form fields that show them, and to the
 * assessment's PROVIDER snapshot.
 */
public class ProviderMap {

    /** Column, Provider property, label, form field (null when no form field shows it). */
    private static final String[][] COLUMNS = {
        { "FACILITY_ID", "facilityId", "State Assigned ID", null },
        { "FACILITY_NAME", "facilityName", "Name", null },
        { "ADDRESS_LINE1", "addressLine1", "Address Line 1", null },
        { "ADDRESS_LINE2", "addressLine2", "Address Line 2", null },
        { "CITY", "city", "City", null },
        { "STATE_CODE", "facilityStateCode", "State", null },
        { "ZIP_CODE", "zipCode", "Zip Code", null },
        { "NPI", "npi", "National Provider ID (NPI)", null },
        { "CCN", "facilityCmsCertificationNumber", "CMS Certification Number (M0010)", "M0010" },
        { "STATE_PROVIDER_NUMBER", "stateProviderNumber", "State Provider Number", null },
        { "CONTACT_NAME", "contactName", "Contact Person Name", null },
        { "CONTACT_PHONE", "contactPhone", "Contact Phone Number", null },
        { "CONTACT_PHONE_EXT", "contactPhoneExtension", "Contact Phone Extension", null } };

    /** The column table is fixed in this class, so there is nothing to load into it; the search area given is not changed. */
    public static void loadSearchArea(SearchArea area) {
    }

    public static String[] getDetails() {
        return PatientMap.columns(COLUMNS);
    }

    /** The form field that shows the column, or null. */
    public static String getFormFieldFromColumn(String column) {
        return PatientMap.formField(COLUMNS, column);
    }

    /** The agency's values in the order of the Agency labels (the version does not change them). */
    public static List<String> getFieldValues(Provider provider, String version) {
        return ordered(PatientMap.values(provider, COLUMNS));
    }

    /** The same values from the topic's PROVIDER snapshot; all "" when it has none. */
    public static List<String> getFieldValuesFromHistory(Topic topic) {
        return ordered(PatientMap.history(topic, "PROVIDER"));
    }

    /** A PROVIDER snapshot of the agency: one row per column. */
    public static Set<AssessmentHistory> snapshot(Provider provider) {
        return PatientMap.snapshot(provider, COLUMNS, "PROVIDER");
    }

    private static List<String> ordered(Map<String, String> values) {
        List<String> list = new ArrayList<String>();
        for (String[] c : COLUMNS) {
            list.add(values.containsKey(c[0]) ? values.get(c[0]) : "");
        }
        return list;
    }
}
