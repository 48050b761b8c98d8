/*
 * Opens a modal "Create Sample" dialog that passes its topics to a CreateReabForm and blocks in an
 * event loop until the shell is disposed. setModels must be called before open, because open hands
 * the array to the form before the form builds its controls. Nothing in this class disposes the
 * shell. The form receives the shell in its constructor.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.dao.dt.Topic;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class CreateReabDialog
{

    private Shell shell;
    private CreateReabForm form;
    private Topic[] models;

    /**
     * open a new dialog
     * 
     * @param parentShell
     */
    public void open(Shell parentShell)
    {
        shell = new Shell(parentShell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        shell.setText("Create Sample");
        IWidgetSettings setting = new DefaultSettings();
        shell.setLayout(new FillLayout());
        setting.setupControl(shell);
        form = new CreateReabForm(shell);
        // The models are handed over before createControl, so they are already set while the
        // controls are built.
        form.setModels(models);
        form.createControl(shell, setting);
        
        // The shell is packed and then centred on the primary monitor at half the leftover width
        // and height.
        shell.pack();
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        Display display = shell.getDisplay();
        Rectangle screenSize = display.getPrimaryMonitor().getBounds();
        int x = (screenSize.width - size.x) / 2;
        int y = (screenSize.height - size.y) / 2;
        shell.setLocation(x, y);
        shell.open();

        // The loop returns only once the shell is disposed, so open blocks its caller until the
        // dialog closes.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }

    /**
     * @return Returns the models.
     */
    public Topic[] getModels()
    {
        return models;
    }

    /**
     * @param models The models to set.
     */
    public void setModels(Topic[] models)
    {
        this.models = models;
    }
}
