/*
 * Writes the selected assessments to a text file and then marks their export rows as exported. run
 * reads the id list from the session of the current perspective and asks the user for a file. It
 * builds every record first, writes them all at once, and only then updates each row and clears
 * the list. Any failure in that sequence goes to the exception handler and stops the steps after
 * it.
 */
package com.eldano.jhaven.importexport.ui.actions;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.util.SpecUtil;
import com.eldano.jhaven.importexport.code.Database;
import com.eldano.jhaven.importexport.code.Export;

/**
 * Exports the assessments whose ids are in the session attribute "exportIds": their submission
 * records, one a line, into a file the user picks. Each exported assessment is then marked
 * EXPORTED.
 */
public class ExportEditorAction implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    @SuppressWarnings("unchecked")
    public void run(IAction action) {
        // The id list is stored per perspective, so only the current perspective's session is
        // read.
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        List<String> ids = (List<String>) session.getAttribute("exportIds");
        if (ids == null || ids.isEmpty()) {
            return;
        }
        FileDialog dialog = new FileDialog(window.getShell(), SWT.SAVE);
        dialog.setText("Export Assessments");
        dialog.setFileName("export.txt");
        dialog.setOverwrite(true);
        String file = dialog.open();
        // Null means the user cancelled, so nothing is written or marked.
        if (file == null) {
            return;
        }
        try {
            StringBuilder records = new StringBuilder();
            // All records are built before the file is written, so a failed read leaves no file
            // and marks nothing. Records are upper-cased, the spec version comes from each row's
            // own version, and each line ends in CRLF.
            for (String id : ids) {
                TopicExport row = Database.getTopicExportFromID(id);
                records.append(new Export().exportSingleTXT(row, true, SpecUtil.getSpecVersion(row.getVersion()))).append("\r\n");
            }
            Files.write(Paths.get(file), records.toString().getBytes(StandardCharsets.UTF_8));
            // Rows are read again and marked only after the file is written. A failure partway
            // leaves the earlier rows marked and the later ones not, and keeps the id list in the
            // session.
            for (String id : ids) {
                TopicExport row = Database.getTopicExportFromID(id);
                row.setStatus("EXPORTED");
                row.setUpdateUser(Database.getCurrentUser());
                row.setUpdateDate(new Date());
                row.setExportDate(new Date());
                new TopicExportDAO().save(row);
            }
            // The list is removed only after every row has been saved, so the ids stay in the
            // session when any save fails.
            session.removeAttribute("exportIds");
            MessageDialog.openInformation(window.getShell(), "Export Assessments", ids.size() + " assessment(s) exported to " + file);
        } catch (Exception e) {
            // Every failure, from a read, the file write or a save, ends here; the message naming
            // the file appears only after a full success.
            ExceptionHandler.handleException(e, false);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
        window = null;
    }
}
