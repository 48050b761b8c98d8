package com.eldano.jhaven.dao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The OASIS data-spec versions: the assessment's (time period's) version, the data-spec version
 * shown for it, the SPEC answer of the Assessment model, and the start date of the version.
 */
public class SpecUtil {

    private static final String[][] VERSIONS = {
        { "2.0", "2.00", "2.00", "2010-01-01" },
        { "2.1", "2.10", "2.10", "2012-07-01" } };

    /** The data-spec version of an assessment version, or the version itself when unknown. */
    public static String getSpecVersion(String topicVersion) {
        String spec = lookUp(0, topicVersion, 1);
        return spec != null ? spec : topicVersion;
    }

    /** The SPEC answer of a data-spec version, or null. */
    public static String getAssessmentModelVersionFromSpec(String specVersion) {
        return lookUp(1, specVersion, 2);
    }

    /** The assessment version of a SPEC answer, or null. */
    public static String getInternalVersionFromAssessmentModel(String specAnswer) {
        return lookUp(2, specAnswer, 0);
    }

    /** The first day of an assessment version, or null. */
    public static Date getStartDateForInternalVersion(String internalVersion) {
        String start = lookUp(0, internalVersion, 3);
        try {
            return start == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(start);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String lookUp(int from, String value, int to) {
        for (String[] v : VERSIONS) {
            if (v[from].equals(value)) {
                return v[to];
            }
        }
        return null;
    }
}
