/*
 * Replaces a missing class of the outside grouper library (see README, stubs/): a plain stand-in.
 * The real scoring equations and edit set are not rebuilt; it validates the record's required
 * items and derives a HIPPS code from the record's values.
 *
 * The record: ITEM=VALUE pairs separated by '|'. The configuration,
 * config/HomeHealthGrouper.properties in the working directory, names the required items
 * (required.items, comma separated).
 */
package com.mmm.cms.homehealth.pps;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.mmm.cms.homehealth.proto.HomeHealthEventIF;
import com.mmm.cms.homehealth.proto.ScoringResultsIF;
import com.mmm.cms.homehealth.vut.proto.OasisValidationEditIF;
import com.mmm.cms.util.MacroProperties;

public class HH_PPS {

    public static final String VERSION = "stand-in 1";

    private static final HH_PPS INSTANCE = new HH_PPS();

    private String[] requiredItems = new String[0];

    public static HH_PPS getInstance() {
        return INSTANCE;
    }

    /** Reads the configuration. */
    public void init() {
        Properties config = new MacroProperties();
        try {
            InputStream in = new FileInputStream("config/HomeHealthGrouper.properties");
            try {
                config.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read config/HomeHealthGrouper.properties", e);
        }
        String required = config.getProperty("required.items", "").trim();
        requiredItems = required.length() == 0 ? new String[0] : required.split("\\s*,\\s*");
    }

    public Object scoreRecord(String record) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : record.split("\\|")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        List<OasisValidationEditIF> edits = new ArrayList<OasisValidationEditIF>();
        for (String item : requiredItems) {
            String value = values.get(item);
            if (value == null || value.length() == 0) {
                edits.add(new Edit("-0001", "FATAL", item, value, "A value is required for this item."));
            }
        }
        String hipps = "";
        String authorization = "";
        if (edits.isEmpty()) {
            int answered = 0;
            for (String value : values.values()) {
                if (value.length() > 0) {
                    answered++;
                }
            }
            String rfa = values.containsKey("M0100") ? values.get("M0100") : "";
            char timing = rfa.equals("01") || rfa.equals("03") ? '1' : '2';
            // In the CMS grouper these letters come from clinical, functional and service scores,
            // but here they only count non-empty values in base 3. For example, 10 answered items
            // with M0100 of 01 give 1, then B (10%3=1), then F (10/3%3=0), then L (10/9%3=1), then
            // S, so the code is 1BFLS.
            hipps = "" + timing + (char) ('A' + answered % 3) + (char) ('F' + answered / 3 % 3)
                + (char) ('K' + answered / 9 % 3) + 'S';
            authorization = hipps + (values.containsKey("M0090") ? values.get("M0090") : "");
        }
        final HomeHealthEventIF event = new Event("Message:  record of " + values.size() + " items scored to HIPPS " + hipps
            + "    Grouper: " + VERSION);
        return new Results(hipps, edits.isEmpty() ? "1" : "0", authorization, edits, Collections.singletonList(event));
    }

    private static class Results implements ScoringResultsIF {
        private final String hipps;
        private final ValidityFlag validity;
        private final TreatmentAuthorization authorization;
        private final List<OasisValidationEditIF> edits;
        private final List<HomeHealthEventIF> events;

        Results(String hipps, final String validity, final String authorization, List<OasisValidationEditIF> edits,
            List<HomeHealthEventIF> events) {
            this.hipps = hipps;
            this.validity = new ValidityFlag() {
                public Object getValidityFlag() {
                    return validity;
                }
            };
            this.authorization = new TreatmentAuthorization() {
                public Object getAuthorizationCode() {
                    return authorization;
                }
            };
            this.edits = edits;
            this.events = events;
        }

        public Object getHIPPSCode() {
            return hipps;
        }

        public Object getGrouperVersion() {
            return VERSION;
        }

        public ValidityFlag getValidityFlag() {
            return validity;
        }

        public TreatmentAuthorization getTreatmentAuthorization() {
            return authorization;
        }

        public List<OasisValidationEditIF> getValidationEdits() {
            return edits;
        }

        public List<HomeHealthEventIF> getScoringEvents() {
            return events;
        }
    }

    private static class Edit implements OasisValidationEditIF {
        private final String id, severity, item, value, text;

        Edit(String id, String severity, String item, String value, String text) {
            this.id = id;
            this.severity = severity;
            this.item = item;
            this.value = value;
            this.text = text;
        }

        public String getEditId() {
            return id;
        }

        public String getSeverity() {
            return severity;
        }

        public String getItem() {
            return item;
        }

        public String getItemValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return id + " " + severity + " " + item + ": " + text;
        }
    }

    private static class Event implements HomeHealthEventIF {
        private final String text;

        Event(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
