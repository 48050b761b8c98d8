/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Decision;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.topic.Topic;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * Helpers over question models and the session of the current perspective.
 */
public class DataModelUtil {

    private static ISession session() {
        return SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
    }

    /** Whether the signed-in user may only view: the session attribute viewOnly is "true". */
    public static boolean isUserViewOnly() {
        return "true".equalsIgnoreCase((String) session().getAttribute("viewOnly"));
    }

    /** Whether the session is temporarily view-only: the attribute tempViewOnly is "true". */
    public static boolean isUserTempViewOnly() {
        return "true".equalsIgnoreCase((String) session().getAttribute("tempViewOnly"));
    }

    /** The codes of the topic's look-up (combo box) questions. */
    public static List<String> getLookupTypes(Topic topic) {
        List<String> codes = new ArrayList<String>();
        for (Category c : topic.getCategory()) {
            for (Question q : c.getQuestion()) {
                if (q.getDisplayType() == Display.COMBO) {
                    codes.add(q.getName());
                }
            }
        }
        return codes;
    }

    /** The topic's categories that show at least one question. */
    public static List<Category> hideCategories(Topic topic) {
        List<Category> shown = new ArrayList<Category>();
        for (Category c : topic.getCategory()) {
            if (!hideQuestions(c).isEmpty()) {
                shown.add(c);
            }
        }
        return shown;
    }

    /** The category's questions that are not disabled (enable false). */
    public static List<Question> hideQuestions(Category category) {
        List<Question> shown = new ArrayList<Question>();
        for (Question q : category.getQuestion()) {
            if (q.getEnable() != Decision.FALSE) {
                shown.add(q);
            }
        }
        return shown;
    }

    /** The question of that code, looked up also among rows and answers' child questions; or null. */
    public static Question getQuestion(Model model, String name) {
        for (Category c : model.getCategory()) {
            Question q = find(c.getQuestion(), name);
            if (q != null) {
                return q;
            }
        }
        return null;
    }

    private static Question find(List<Question> questions, String name) {
        for (Question q : questions) {
            Question found = q.getName().equals(name) ? q : find(q.getRow(), name);
            for (Answer a : q.getAnswer()) {
                found = found != null ? found : find(a.getQuestion(), name);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The name of the project's assessment determination model; one model serves every version. */
    public static String getAssessmentDeterminationXMLName(String mdsVersion) {
        return "AssessmentDetermination";
    }

    /** Prints the stack trace to the error stream and returns it. */
    public static ByteArrayOutputStream printStackTrace(Throwable t) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.printStackTrace(new PrintStream(out, true));
        System.err.print(out.toString());
        return out;
    }
}
