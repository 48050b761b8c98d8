/*
 * Builds and tunes form field editors from property editors, replacing the parent factory's
 * creation step. createFieldEditor gets the field editor from the property editor, applies the 508
 * flag, drop-down mode and question, and runs preConfig before the controls are fetched and
 * postConfig after, because postConfig resizes those controls. Sizes depend on the editor's type
 * and, for labels, on the width of the active workbench shell.
 */
package com.eldano.jhaven.topic.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.DateFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.DateTimeFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.FilteredComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.IFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.NoteFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.StringFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.StringFieldEditorEx;

public class FormEditorFactory extends org.ifmc.qms.topic.ui.forms.editors.FormEditorFactory{

	/**
	 * Share of the active shell width a label may take before it gets a wrapping width hint.
	 */
	private final double ratio = 0.6;

	public FormEditorFactory(FormEditorValueAdapterFactory adapterFactory) {
		super(adapterFactory);
	}
	
	@Override
	protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent, boolean enable508) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
		fieldEditor.setEnable508(enable508);
		if (fieldEditor instanceof ComboBoxFieldEditor) {
			ComboBoxFieldEditor combo = (ComboBoxFieldEditor)fieldEditor;
			combo.setDropDown(true);
		}

		fieldEditor.setQuestion(pe.getQuestion());
		preConfig(fieldEditor);

		Control[] ctrls = ((IFieldEditor)fieldEditor).getControls(parent);
		postConfig(fieldEditor, ctrls);

		return fieldEditor;
	}

	@Override
	protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent) {
		// Callers that pass no flag get the 508 setting turned on.
		return this.createFieldEditor(pe, parent, true);
	}

	private void postConfig(QMSFieldEditor fieldEditor, Control[] controls) {
		// The margin height changes only when a second control exists, is a Composite and uses a
		// GridLayout; other layouts are left alone.
		if (controls.length > 1 && controls[1] instanceof Composite) {

			Layout gl = ((Composite)controls[1]).getLayout();
			if (gl instanceof GridLayout)
				((GridLayout)gl).marginHeight = 5;		
		}

		// Date and date-time editors are excluded here so they reach their own branches below; the
		// text control keeps any GridData it already has, and only its width hint becomes 100.
		if (fieldEditor instanceof StringFieldEditorEx && !(fieldEditor instanceof DateFieldEditor) && !(fieldEditor instanceof DateTimeFieldEditor)) {
			GridData gd = (GridData)((StringFieldEditor)fieldEditor).getTextControl().getLayoutData();
			if (gd == null) {
				gd = new GridData();
			}
			gd.widthHint = 100;
			((StringFieldEditor)fieldEditor).getTextControl().setLayoutData(gd);			
		} else if (fieldEditor instanceof FilteredComboBoxFieldEditor) {
			((FilteredComboBoxFieldEditor)fieldEditor).getFilteredComboField().setVisibleItemCount(10);
		} else if (fieldEditor instanceof ComboBoxFieldEditor) {
			((ComboBoxFieldEditor)fieldEditor).getComboField().setVisibleItemCount(10);
		}
		else if (fieldEditor instanceof DateTimeFieldEditor) {
			// Date-time and note editors get a new GridData on their second control, replacing any
			// it had; note editors get a 400 by 50 box.
			GridData gd = new GridData();
			gd.widthHint = 150;
			controls[1].setLayoutData(gd);
		}
		else if (fieldEditor instanceof NoteFieldEditor) {
			GridData gd = new GridData();
			gd.widthHint = 400;
			gd.heightHint = 50;
			controls[1].setLayoutData(gd);
		}


		// Label display
		Composite labelContainer = (Composite)fieldEditor.getLabelComposite();
		// Get Label UI 
		if(labelContainer.getChildren()[0] instanceof Label) {
			// The first child of the label composite is taken as the label; any other children are
			// ignored.
			Label label = (Label)labelContainer.getChildren()[0];
			// If the label text is wider than the given share of the shell width, wrap it to lines
			if(label.computeSize(SWT.DEFAULT,SWT.DEFAULT).x >  getTextWidth()) {
				// For example, with a 1000-pixel-wide shell the limit is 600, so a label whose
				// natural width is 750 is held to 600 and wraps; the width is read from the shell
				// at the moment this runs.
				GridData gd = new GridData();
				gd.widthHint = getTextWidth();
				label.setLayoutData(gd);					
			}
		}		
	}

	private void preConfig(QMSFieldEditor fieldEditor){
		// The validate strategy is set before createFieldEditor fetches the controls; editors that
		// are neither string nor combo editors keep their default strategy.
		if (fieldEditor instanceof StringFieldEditor) {
			((StringFieldEditor)fieldEditor).setValidateStrategy(1);
		}
		else if (fieldEditor instanceof ComboBoxFieldEditor) {
			((ComboBoxFieldEditor)fieldEditor).setValidateStrategy(1);
		}
	}

	private int getTextWidth(){
		// Needs an active workbench window; the int cast truncates the product toward zero.
		return  (int)(ratio*PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getBounds().width);
	}
}
