/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.report.ui.dialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.report.ui.views.ReportViewerModel;

/**
 * A window that fills the model's compiled report with its parameters and rows and shows the
 * pages. It does not block on open, so its shell can be used right after. The shell's data is the
 * filled report.
 */
public class MultipleReportDialog extends Dialog {

    private ReportViewerModel reportModel;
    private JasperPrint print;
    private final List<Image> pages = new ArrayList<Image>();

    protected MultipleReportDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.SHELL_TRIM | SWT.MODELESS);
        setBlockOnOpen(false);
    }

    public static MultipleReportDialog getReportDialog() {
        return new MultipleReportDialog(Display.getCurrent().getActiveShell());
    }

    public void setReportModel(ReportViewerModel reportModel) {
        this.reportModel = reportModel;
    }

    @Override
    public int open() {
        try {
            InputStream in = new URL(reportModel.getCompleteReportName()).openStream();
            try {
                JasperReport report = (JasperReport) JRLoader.loadObject(in);
                print = JasperFillManager.fillReport(report, new HashMap<String, Object>(reportModel.getParameterMap()),
                    reportModel.getJrDataSource());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JRException e) {
            throw new IllegalStateException(e);
        }
        return super.open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(reportModel.getPartName() != null ? reportModel.getPartName() : "");
        shell.setToolTipText(reportModel.getToolTip());
        shell.setData(print);
        shell.setSize(680, 800);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        ScrolledComposite scroll = new ScrolledComposite((Composite) super.createDialogArea(parent), SWT.V_SCROLL | SWT.H_SCROLL);
        scroll.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite content = new Composite(scroll, SWT.NONE);
        content.setLayout(new GridLayout(1, false));
        for (int i = 0; i < print.getPages().size(); i++) {
            Image page = pageImage(i);
            pages.add(page);
            new Label(content, SWT.BORDER).setImage(page);
        }
        scroll.setContent(content);
        content.setSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        return scroll;
    }

    private Image pageImage(int index) {
        try {
            BufferedImage image = (BufferedImage) JasperPrintManager.printPageToImage(print, index, 1f);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Image(getShell().getDisplay(), new ByteArrayInputStream(png.toByteArray()));
        } catch (JRException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        close();
    }

    @Override
    public boolean close() {
        for (Image page : pages) {
            page.dispose();
        }
        return super.close();
    }
}
