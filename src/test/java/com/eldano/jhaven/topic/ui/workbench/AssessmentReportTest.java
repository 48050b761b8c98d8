/*
 * Opens the assessment report dialog with the arguments "admin" and "T1" and finds the report
 * window by the JasperPrint it holds as its shell data. It then joins the full text of every text
 * element on every page, each followed by '|', and checks the window title, the report heading and
 * agency line, and the question rows.
 */
package com.eldano.jhaven.topic.ui.workbench;

import static org.junit.Assert.*;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.eldano.jhaven.topic.ui.dialog.GenerateAssessmentReport;

public class AssessmentReportTest {

    @Test
    public void recordReportOfASeededAssessmentListsItsQuestionsAndAnswers() {
        Display display = Display.getCurrent();
        new GenerateAssessmentReport(display.getActiveShell(), "admin", "T1").open();
        Shell report = null;
        for (Shell shell : display.getShells()) {
            if (shell.getData() instanceof JasperPrint) {
                report = shell;
            }
        }
        assertNotNull("the report window", report);
        StringBuilder text = new StringBuilder();
        for (JRPrintPage page : ((JasperPrint) report.getData()).getPages()) {
            for (JRPrintElement element : page.getElements()) {
                if (element instanceof JRPrintText) {
                    // The '|' after each text lets a check match whole fields: "|M0100|" matches
                    // only a field that is exactly M0100, not one that merely contains it.
                    text.append(((JRPrintText) element).getFullText()).append('|');
                }
            }
        }
        assertEquals("Jones, Mary", report.getText());
        // The window is closed before the text checks, so a failing text check does not leave it
        // open.
        report.close();
        String shown = text.toString();
        assertTrue(shown, shown.startsWith("HHA Record Report|Agency: Riverside Home Health (HHA0001, IA)|"));
        assertTrue(shown, shown.contains("|M0090|(M0090) Date Assessment Completed|03-02-2011|"));
        assertTrue(shown, shown.contains("|M0100|"));
    }
}
