/*
 * Base for the case wizard pages. It gives them the wizard's shared CARTTopicRequest, runs init
 * once on first entry, and checks form values with a FormValidationAdapter built for "Assessment".
 * The dialog calls validatePage, save and updatePageOnBackBtnClick around Next, Finish and Back.
 * Here they do nothing, and validatePage returns null, so a page counts as valid unless a subclass
 * says otherwise.
 */
package com.eldano.jhaven.topic.ui.wizard;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.topic.CARTTopicRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.ifmc.qms.edit.engine.data.ValidationError;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.ui.util.LazyWizardPage;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.view.handlers.formvalidation.FormValidationAdapter;

public abstract class CaseWizardPage extends LazyWizardPage {

	boolean initialized = false;
	/**
	 * The dialog reads this before Finish; false blocks finishing without a message.
	 */
	public boolean topicValidated = true;
	/**
	 * Made fresh for each validateFields call and closed and cleared in its finally block.
	 */
	private FormValidationAdapter fva = null;
	private static final String assessmentDetermination = "Assessment";

	protected CaseWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * The wizard may swap in a new request at any time, so callers should fetch it each time
	 * instead of keeping it.
	 */
	protected CARTTopicRequest getModel() {
		ICaseWizard wizard = (ICaseWizard) getWizard();
		return wizard.getCartTopicRequest();
	}

	protected void onEnterPage() {
		if (!initialized) {
			init();
			initialized = true;
		}
		super.onEnterPage();
	}

	protected void init() {

	}

	/**
	 * Wraps the single field in its own map, so only that field is checked.
	 */
	protected String validate(String fieldName, FormData value) {
		Map<String, FormData> valueMap = new HashMap<String, FormData>();
		valueMap.put(fieldName, value);
		return validateFields(valueMap);
	}

	/**
	 * Returns null when there are no errors or the engine throws. Otherwise it joins one "code
	 * message" line per error with newlines and no trailing newline: E1 "bad" and E2 "missing"
	 * give "E1 bad\nE2 missing".
	 */
	protected String validateFields(Map<String, FormData> fieldMap) {
		try {
			if (fva == null)
				initializeValidator(assessmentDetermination);
			List<ValidationError> errors = fva.doValidate(fieldMap);
			String replaceMsg = "{0} {1}";
			if (errors.size() > 0) {
				StringBuffer sb = new StringBuffer(0);
				for (int i = 0; i < errors.size(); i++) {
					ValidationError error = errors.get(i);
					sb.append(MessageFormat.format(replaceMsg, error.getCode(),
							error.getMessage()));
					if (i == errors.size() - 1)
						continue;
					else
						sb.append("\n");
				}
				LogUtils.log("errors: " + sb.toString(), CaseWizardPage.class
						.getPackage().getName());
				return sb.toString();
			}
		} catch (ExpressionEngineException e) {
			// Exceptions of INFO severity are dropped without being reported.
			if (!e.getSeverity()
					.equals(ExpressionEngineException.Severity.INFO)) {
				ExceptionHandler.handleException(e, false);
			}
			return null;
		} finally {
			if (fva != null) {
				fva.close();
				fva = null;
			}
		}
		return null;
	}

	private void initializeValidator(String assessment) {
		fva = new FormValidationAdapter(assessment);
	}

	public void openError(String msg) {
		// Clears the shared default dialog image before opening the error box on the active shell.
		MessageDialog.setDefaultImage(null);
		MessageDialog.openError(Display.getCurrent().getActiveShell(), "Errors",
				msg);

	}

	/**
	 * Every message set through this page is shown with error severity.
	 */
	public void setMessage(String newMessage) {
		super.setMessage(newMessage, IMessageProvider.ERROR);
	}

	public boolean isCurrentPage() {
		if (getContainer() != null && getContainer().getCurrentPage() == this)
			return true;
		return false;
	}
	
	public String validatePage()
	{
		return null;
	}
	
	/**
	 * Both arguments are ignored; the result is always "Assessment".
	 */
	public static String getAssessmentDeterminationXMLName(String mdsVersion, boolean isSwingBed)
	{
		return assessmentDetermination;
	}

	public void save()
	{
		
	}
	
	public void updatePageOnBackBtnClick()
	{
		
	}

}
