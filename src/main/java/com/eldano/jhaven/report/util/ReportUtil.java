/*
 * Builds report input from stored assessments: createReportQuestions_withoutTable loads the Topic,
 * keeps its answers with row id 0, sorts them by item code and pairs each with the question
 * description from the standard Assessment model; getSessionFactory hands out the session factory
 * of the dao plug-in's Activator.
 */
package com.eldano.jhaven.report.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.SearchException;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.importexport.code.Import;

/**
 * What the assessment reports read.
 */
public class ReportUtil {

    /**
     * The assessment's answers in item order, grid rows left out: each with its item, the question
     * of the "Assessment" model and the text chosen (the answer's description, or its value when
     * it has none).
     */
    public static ReportQuestionInfo createReportQuestions_withoutTable(String topicId) throws SearchException {
        Topic topic = (Topic) new TopicDAO().find(topicId);
        List<Answer> answers = new ArrayList<Answer>();
        for (Answer answer : topic.getAnswers()) {
            if (answer.getRowId() == 0) {
                answers.add(answer);
            }
        }
        // Codes are compared character by character as strings, so "M0100" sorts before "M0110",
        // and "M1000" sorts before "M200".
        Collections.sort(answers, new Comparator<Answer>() {
            public int compare(Answer a, Answer b) {
                return a.getQuestionCode().compareTo(b.getQuestionCode());
            }
        });
        Map<String, String> questions = new HashMap<String, String>();
        // Maps question name to description; a name repeated in a later category overwrites the
        // earlier one, and an answer code with no matching question gets null in the question
        // column.
        for (Category category : Import.getStandardModel("Assessment").getCategory()) {
            for (Question question : category.getQuestion()) {
                questions.put(question.getName(), question.getDescription());
            }
        }
        ReportQuestionInfo info = new ReportQuestionInfo();
        for (Answer answer : answers) {
            // An empty description falls back to the name as well: description "" and name "01"
            // gives "01".
            String text = answer.getDescription() != null && answer.getDescription().length() > 0
                ? answer.getDescription() : answer.getName();
            info.add(answer.getQuestionCode(), questions.get(answer.getQuestionCode()), text);
        }
        return info;
    }

    public static SessionFactory getSessionFactory() throws HibernateException {
        return Activator.getDefault().getSessionFactory();
    }
}
