package com.eldano.jhaven.importexport.util;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.code.Export;
import com.mmm.cms.homehealth.pps.HH_PPS;
import com.mmm.cms.homehealth.proto.ScoringResultsIF;
import com.mmm.cms.homehealth.vut.proto.OasisValidationEditIF;

/**
 * Runs the validation (VUT) on an assessment.
 */
public class VUTUtil {

    /**
     * Validates the assessment's submission record and, when asked, writes the edits found into
     * the results file of the model in the working directory: "Assessment.xml" gives
     * Assessment_results.xml, one results element per edit, or one saying no errors were found.
     *
     * @return the submission record, the grouper's input
     */
    public static String callTheVUT(Topic topic, String modelFile, boolean writeResults) throws Exception {
        String record = Export.record(topic, SpecUtil.getSpecVersion(topic.getVersion()));
        HH_PPS grouper = HH_PPS.getInstance();
        grouper.init();
        List<OasisValidationEditIF> edits = ((ScoringResultsIF) grouper.scoreRecord(record)).getValidationEdits();
        if (writeResults) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("vut");
            doc.appendChild(root);
            for (OasisValidationEditIF edit : edits) {
                addResult(doc, edit.getEditId(), edit.getSeverity(), edit.getText(), edit.getItemValue(), edit.getItem());
            }
            if (edits.isEmpty()) {
                addResult(doc, "0", "INFO", "No errors were found for this assessment.", "", "ASSESSMENT");
            }
            String results = modelFile.replaceFirst("\\.xml$", "") + "_results.xml";
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(results)));
        }
        return record;
    }

    private static void addResult(Document doc, String errorId, String severity, String text, String value, String item) {
        Element results = doc.createElement("results");
        String[][] children = { { "error_id", errorId }, { "severity", severity }, { "text", text },
            { "item_value", value }, { "item", item } };
        for (String[] child : children) {
            Element e = doc.createElement(child[0]);
            e.setTextContent(child[1] != null ? child[1] : "");
            results.appendChild(e);
        }
        doc.getDocumentElement().appendChild(results);
    }
}
