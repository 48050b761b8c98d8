package com.eldano.jhaven.report.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an assessment's record report: item, question and answer.
 */
public class ReportQuestionInfo {

    private final List<String[]> rows = new ArrayList<String[]>();

    public void add(String questionCode, String question, String answer) {
        rows.add(new String[] { questionCode, question, answer });
    }

    public List<String[]> getRows() {
        return rows;
    }
}
