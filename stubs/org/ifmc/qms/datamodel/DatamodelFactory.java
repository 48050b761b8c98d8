/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ifmc.qms.datamodel.impl.CategoryImpl;
import org.ifmc.qms.datamodel.impl.QuestionImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates model objects, and reads a question model from its XML file: a model element holding
 * category elements (description), which hold question elements (name, description,
 * shortdescription, maxLength, required, enable, displayOnly, display), which hold answer
 * elements (name, description) and row elements. An answer may hold child questions.
 */
public class DatamodelFactory {

    public static final DatamodelFactory eINSTANCE = new DatamodelFactory();

    public Answer createAnswer() {
        return new Answer();
    }

    /**
     * Reads the categories of a model file into model (a new Model or Topic).
     *
     * @param resource the model file's path on the class path of the framework
     * @return model; every call gives its own question and answer objects
     */
    public <M extends Model> M loadModel(String resource, M model) throws Exception {
        for (Element c : children(read(resource), "category")) {
            Category category = new CategoryImpl(c.getAttribute("description"));
            for (Element q : children(c, "question")) {
                category.getQuestion().add(readQuestion(q));
            }
            model.getCategory().add(category);
        }
        return model;
    }

    /** The root element of an XML file on the framework's class path (also used by the other file readers). */
    public static Element read(String resource) throws Exception {
        InputStream in = DatamodelFactory.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalArgumentException("No file " + resource);
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
    }

    private static Question readQuestion(Element q) {
        Question question = new QuestionImpl(q.getAttribute("name"), q.getAttribute("description"),
                q.getAttribute("shortdescription"), q.getAttribute("maxLength"), decision(q, "required"),
                decision(q, "enable"), decision(q, "displayOnly"),
                Display.valueOf(q.hasAttribute("display") ? q.getAttribute("display") : "TEXT"));
        for (Element a : children(q, "answer")) {
            Answer answer = eINSTANCE.createAnswer();
            answer.setName(a.getAttribute("name"));
            answer.setDescription(a.getAttribute("description"));
            for (Element child : children(a, "question")) {
                answer.getQuestion().add(readQuestion(child));
            }
            question.getAnswer().add(answer);
        }
        for (Element r : children(q, "row")) {
            question.getRow().add(readQuestion(r));
        }
        return question;
    }

    private static Decision decision(Element e, String attribute) {
        return e.hasAttribute(attribute) ? Decision.valueOf(e.getAttribute(attribute).toUpperCase()) : null;
    }

    /** The child elements of parent with this tag, in order (also used by the other file readers). */
    public static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
