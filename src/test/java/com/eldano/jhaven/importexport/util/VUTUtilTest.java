/*
 * Runs an assessment through VUTUtil.callTheVUT and reads back the results file that the call
 * leaves. A filled completion item passes with a single informational result. Blanking that same
 * answer turns it into a fatal edit on that item.
 */
package com.eldano.jhaven.importexport.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Topic;

public class VUTUtilTest {

    /** severity:item of each results element of Assessment_results.xml. */
    private static List<String> results() throws Exception {
        // The file is parsed from the working directory, where callTheVUT is expected to have just
        // written it. Each results element must hold severity and item children, and only the
        // first of each is read.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File("Assessment_results.xml")).getElementsByTagName("results");
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            found.add(e.getElementsByTagName("severity").item(0).getTextContent() + ":"
                + e.getElementsByTagName("item").item(0).getTextContent());
        }
        return found;
    }

    @Test
    public void aBlankRequiredItemIsAFatalEditUntilItIsFilled() throws Exception {
        Topic topic = (Topic) new TopicDAO().find("T1");
        String record = VUTUtil.callTheVUT(topic, "Assessment.xml", true);
        assertTrue(record, record.contains("|M0090=03-02-2011|"));
        assertEquals("[INFO:ASSESSMENT]", results().toString());

        Answer completion = null;
        for (Answer a : topic.getAnswers()) {
            if (a.getQuestionCode().equals("M0090")) {
                completion = a;
            }
        }
        // The answer is blanked in memory only before the second run, and the record that run
        // returns is not checked; only the rewritten results are.
        completion.setName("");
        VUTUtil.callTheVUT(topic, "Assessment.xml", true);
        assertEquals("[FATAL:M0090]", results().toString());
    }
}
