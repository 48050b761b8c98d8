/*
 * Shows a modal dialog that lets the user pick what to do with an exported assessment topic and
 * reports the choice as a numeric code. open reads the current user from the session for the
 * current perspective and tests whether the topic name carries the inactivation marker. From those
 * two facts it builds the radio buttons, then blocks in an event loop until the shell is disposed.
 * OK runs requestAndSave, which turns the selected radio into action, fires a property change for
 * the topic and sets isOk, while Cancel leaves isOk false. setModel must be called before open
 * because open reads the model's name, and getAction is meaningful only after open returns.
 */
package com.eldano.jhaven.topic.ui.dialog;

import com.eldano.jhaven.admin.util.AdminUtil;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.topic.impl.AbstractionManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.PerspectiveUtils;

public class CorrectionInactivationDialog
{
    private Shell shell;
    /**
     * Admins get the three admin labels here ahead of the read-only label, but the radios below
     * are built from literal strings rather than from this list.
     */
    private List<String> actionDisplay;
    private Topic model;
    /**
     * Value returned by open; it becomes true only when requestAndSave gets through
     * firePropertyChange without an exception.
     */
    private boolean isOk = false;
    private Button readOnlyButton;
    private Button correctionButton;
    private Button inactivationButton;
    private Button resetButton;
    private Button copyButton;
    /**
     * Code for the chosen radio: 1 read only, 2 correction, 3 inactivation, 4 reset, 5 copy; it
     * stays 0 if OK is pressed with no radio selected.
     */
    private int action = 0;

    /**
     * open the dialog and wait until it is closed
     * 
     * @param parentShell
     * @return true if OK was pressed
     */
    public boolean open(Shell parentShell)
    {
        // APPLICATION_MODAL blocks input to the application's other windows until this shell is
        // disposed.
        shell = new Shell(parentShell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        shell.setText("Exported Assessment");
        actionDisplay = new ArrayList<String>();
        
        // The user comes from the session of the perspective that is active when the dialog opens,
        // stored under the "USER" attribute.
        final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        User currentUser = (User)session.getAttribute("USER");

        // topics whose name carries the "XX" marker are inactivation records
        final boolean inactivation = model.getName().contains("XX -") || model.getName().contains("XX-");

        // The admin test runs again when the radios are built, so both places must stay in step.
        if (AdminUtil.isUserSystemAdmin(currentUser))
        {
            actionDisplay.add("Create a correction record");
            actionDisplay.add("Create an inactivation record");
            actionDisplay.add("Reset Status and Edit");
        }

        actionDisplay.add("Open this assessment in read only mode");
        IWidgetSettings setting = new DefaultSettings();
        shell.setLayout(new FillLayout());
        setting.setupControl(shell);

        final Composite group = new Composite(shell, setting.getStyle("Composite.Style"));
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginTop = 15;
        gridLayout.marginBottom = 15;
        gridLayout.marginLeft = 30;
        gridLayout.marginRight = 30;
        group.setLayout(gridLayout);
        setting.setupControl(group);

        try
        {
            // Buttons come from a FormToolkit, and each radio copies the group's background so it
            // does not stand out from the panel.
            FormToolkit toolkit = new FormToolkit(group.getDisplay());
            // This replaces gridLayout with a default single-column GridLayout, so gridLayout's
            // two columns and margins no longer apply.
            group.setLayout(new GridLayout());
            
            readOnlyButton = toolkit.createButton(group, "Open this assessment in read only mode",  SWT.RADIO);
            readOnlyButton.setBackground(group.getBackground());

             // Non-admins get only the read-only radio. Admins get the correction and inactivation
             // radios for ordinary topics, or the copy radio for inactivation topics, plus the reset
             // radio in both cases.
             if (AdminUtil.isUserSystemAdmin(currentUser))
             {
                if (!inactivation)
                {
                    correctionButton = toolkit.createButton(group, "Create a correction record",  SWT.RADIO);
                    correctionButton.setBackground(group.getBackground());
                    inactivationButton = toolkit.createButton(group, "Create an inactivation record",  SWT.RADIO);
                    inactivationButton.setBackground(group.getBackground());
                }
                else
                {
                    // Null fields tell requestAndSave and dispose to skip these radios; for
                    // example, an admin opening a topic named "XX - Foo" sees the read-only, copy
                    // and reset radios only.
                    correctionButton = null;
                    inactivationButton = null;
                    copyButton = toolkit.createButton(group, "Create a copy record",  SWT.RADIO);
                    copyButton.setBackground(group.getBackground());
                }

                resetButton = toolkit.createButton(group, "Reset Status and Edit",  SWT.RADIO);
                resetButton.setBackground(group.getBackground());
            } 
        }
        catch (Exception e)
        {
            // A failure while building radios is reported, and the dialog still goes on to build
            // the OK, Cancel and Help row.
            ExceptionHandler.handleException(e, true);
        }
        

        // button row
        Composite buttonInfo = new Composite(group, SWT.NONE);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.horizontalSpan = 2;
        buttonInfo.setLayoutData(gridData);

        RowLayout buttonRowLayout = new RowLayout();
        buttonRowLayout.marginLeft = 5;
        buttonRowLayout.marginRight = 5;
        buttonRowLayout.spacing = 5;
        buttonInfo.setLayout(buttonRowLayout);
        setting.setupControl(buttonInfo);

        // OK only starts requestAndSave, which sets the result and closes the shell itself.
        final Button okButton = new Button(buttonInfo, setting.getStyle("Button.Style"));
        setting.setupControl(okButton);
        okButton.setText("&OK");
        RowData rowData = new RowData();
        rowData.width = 80;
        rowData.height = 25;
        okButton.setLayoutData(rowData);
        okButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                requestAndSave();
            }
        });
        // As default button, OK also fires when the user presses Enter.
        shell.setDefaultButton(okButton);

        Button cancelBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
        setting.setupControl(cancelBtn);
        cancelBtn.setText("Can&cel");
        rowData = new RowData();
        rowData.width = 80;
        rowData.height = 25;
        cancelBtn.setLayoutData(rowData);
        cancelBtn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                event.doit = true;
                isOk = false;
                // Disposing the shell ends the event loop in open, which then returns false.
                shell.dispose();
            }
        });

        Button helpBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
        setting.setupControl(helpBtn);
        helpBtn.setText("&Help");
        rowData = new RowData();
        rowData.width = 80;
        rowData.height = 25;
        helpBtn.setLayoutData(rowData);
        helpBtn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                MessageBox messageBoxInfo = new MessageBox(shell, SWT.ICON_INFORMATION);
                messageBoxInfo.setText("Help");

                String msgXX = "Create a Copy Record - Inactivation was submitted to ASAP and accepted. Generate a copy of the original assessment; allows original assessment to be edited.\n" +
                               "Reset Status and Edit - Inactivation was submitted to ASAP and rejected.";
                String nonXX = "Reset Status and Edit - Assessment was submitted to ASAP and rejected.\n\n" +
                               "Create a correction record - Assessment was submitted to ASAP and was accepted. Correction to non-key fields is necessary.\n\n" +
                               "Create an inactivation record - Assessment was submitted to ASAP and was accepted. Inactivation of the assessment is necessary.\n\n";

                String msg = "";

                // The help text follows the same inactivation flag that chose between the
                // correction/inactivation radios and the copy radio.
                if (inactivation)
                {
                    msg = msgXX;
                }
                else
                {
                    msg = nonXX;
                }

                messageBoxInfo.setMessage(msg);
                messageBoxInfo.open();
            }
        });

        // The dialog is centred on the primary monitor; for example, a 1920x1080 screen and a
        // 400x200 dialog give the location (760, 440).
        shell.pack();
        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        Display display = shell.getDisplay();
        Rectangle screenSize = display.getPrimaryMonitor().getBounds();
        int x = (screenSize.width - size.x) / 2;
        int y = (screenSize.height - size.y) / 2;
        shell.setLocation(x, y);
        shell.open();

        // Both OK and Cancel dispose the shell, and either one ends this loop.
        while (!shell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }

        return isOk;
    }

    public Topic getModel()
    {
        return model;
    }

    public void setModel(Topic model)
    {
        this.model = model;
    }
    
    /**
     * Returns the code set by requestAndSave, so it should be read after open returns true.
     */
    public int getAction()
    {
        return action;
    }
    
    /**
     * Each field is checked for null because the correction, inactivation, reset and copy radios
     * exist only for some users and topics.
     */
    public void dispose()
    {
       if (readOnlyButton != null)
       {
           readOnlyButton.dispose();
       }
       // Nulling each field after disposing it means a second call to dispose does nothing.
       readOnlyButton = null;
       
       if (correctionButton != null)
       {
           correctionButton.dispose();
       }
       correctionButton = null;

       if (inactivationButton != null)
       {
           inactivationButton.dispose();
       }
       inactivationButton = null;

       if (resetButton != null)
       {
           resetButton.dispose();
       }
       resetButton = null;

       if (copyButton != null)
       {
           copyButton.dispose();
       }
       copyButton = null;
    }

    /**
     *  get request and save
     */
    private void requestAndSave()
    {
        try
        {
            // The wait cursor stays while the property change is fired, and the finally block
            // restores the arrow.
            shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
            Topic topic = getModel();
            
            // SWT radios that share one parent are mutually exclusive, so at most one of these
            // checks matches. If none matches, action keeps its earlier value.
            if (readOnlyButton.getSelection())
            {
                action = 1;
            }
            
            if (correctionButton != null && correctionButton.getSelection())
            {
                action = 2;
            }

            if (inactivationButton != null && inactivationButton.getSelection())
            {
                action = 3;
            }

            if (resetButton != null && resetButton.getSelection())
            {
                action = 4;
            }
            
            if (copyButton != null && copyButton.getSelection())
            {
                action = 5;
            }

            // Listeners are told about the topic before isOk is set, so an exception here leaves
            // isOk false.
            AbstractionManager.getInstance().firePropertyChange(topic);
            
            isOk = true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e, false);
        }
        finally
        {
            shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
            // The shell is disposed even after a failure, so the dialog always closes once OK is
            // pressed.
            shell.dispose();
        }
    }
    
  
}
