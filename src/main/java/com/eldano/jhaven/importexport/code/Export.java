package com.eldano.jhaven.importexport.code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;

/**
 * Builds the submission record of an assessment: ITEM=VALUE pairs separated by '|', the form the
 * grouper reads.
 */
public class Export {

    /**
     * The submission record of one assessment.
     *
     * @param upperCase whether the values are written in upper case
     */
    public String exportSingleTXT(TopicExport topicExport, boolean upperCase, String specVersion) throws SearchException {
        String record = record((Topic) new TopicDAO().find(topicExport.getId()), specVersion);
        return upperCase ? record.toUpperCase() : record;
    }

    /**
     * The record: the data-spec version, then each item of the assessment's answers (grid rows
     * left out) in item order, a checked item's values joined by ','.
     */
    public static String record(Topic topic, String specVersion) {
        Map<String, List<String>> items = new LinkedHashMap<String, List<String>>();
        for (Answer answer : topic.getAnswers()) {
            if (answer.getRowId() == 0) {
                if (!items.containsKey(answer.getQuestionCode())) {
                    items.put(answer.getQuestionCode(), new ArrayList<String>());
                }
                items.get(answer.getQuestionCode()).add(answer.getName() != null ? answer.getName() : "");
            }
        }
        List<String> codes = new ArrayList<String>(items.keySet());
        Collections.sort(codes);
        StringBuilder record = new StringBuilder("SPEC=" + specVersion);
        for (String code : codes) {
            List<String> values = items.get(code);
            Collections.sort(values);
            record.append('|').append(code).append('=').append(String.join(",", values));
        }
        return record.toString();
    }
}
