/*
 * Adapts a ReportQuestionInfo to the JasperReports row protocol: each next moves the iterator on
 * and keeps the row it reached, and getFieldValue reads that kept row by column position.
 */
package com.eldano.jhaven.report.jreports.jrimpl;

import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRField;

import com.eldano.jhaven.report.util.ReportQuestionInfo;

/**
 * The rows of the HHA Record Report: fields questionCode, question and answer; any other field
 * is read from the report's parameters.
 */
public class AssessmentReportJRDataSource implements JRDataSource {

    /**
     * Positions match the array ReportQuestionInfo.add builds, so "answer" reads index 2.
     */
    private static final String[] FIELDS = { "questionCode", "question", "answer" };

    private final Map<String, String> params;
    private final Iterator<String[]> rows;
    private String[] row;

    public AssessmentReportJRDataSource(Map<String, String> params, ReportQuestionInfo info) {
        this.params = params;
        this.rows = info.getRows().iterator();
    }

    public boolean next() {
        row = rows.hasNext() ? rows.next() : null;
        return row != null;
    }

    public Object getFieldValue(JRField field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i].equals(field.getName())) {
                return row[i];
            }
        }
        // A name that params does not hold gives null.
        return params.get(field.getName());
    }
}
