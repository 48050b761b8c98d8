package com.eldano.jhaven.topic.ui.dialog;

import java.util.SortedMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.ui.forms.IForm;
import org.ifmc.qms.ui.widget.DefaultSettings;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * The AdminChangedDataMessageDialog class for presentation of messages for changed administrative data messages on a MessageBox...
 */
public class AdminChangedDataMessageDialog extends MessageDialog {

	/**
	 * Created in createCustomArea and stays null until the dialog builds its area.
	 */
	private IForm form = null;
	private SortedMap<String, String []> model = null;
    /**
     * The same settings object is passed to the form when its control is created.
     */
    private final IWidgetSettings settings = new DefaultSettings();

    /**
     * Constructor for AdminChangedDataMessageDialog
     */
    public AdminChangedDataMessageDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, SortedMap<String, String []> model) {
		// The model is stored after super returns. The custom area is built later, when the dialog
		// opens, so the model is set by then.
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.model = model;
	}

    /**
     * Creates the table form showing the changed data.
     */
    protected Control createCustomArea(Composite parent) {

    	// createControl must run before initialize, because the form's table viewer only exists
    	// once its control is built.
    	form = new AdminChangedDataTableForm();
    	final Control formControl = form.createControl(parent, settings);
    	form.initialize(model);

        return formControl;
    }

    /**
	 * Returns whether this dialog can handle the shell's close event. This
	 * method is called internally to allow subclasses to veto the shell close.
	 *
	 * @return the close handled state
	 */
	protected boolean canHandleShellCloseEvent() {
		// Returning false vetoes the shell close event, so the window close box and Escape do
		// nothing. The user must choose one of the buttons.
		return false;
	}

}
