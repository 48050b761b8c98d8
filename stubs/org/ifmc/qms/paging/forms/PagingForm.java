/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.paging.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * A line telling which records of the result list are shown.
 */
public class PagingForm extends DefaultForm {

    private PagingModel pagingModel;
    private Label resultText;

    protected Control createClientArea(Composite parent, IWidgetSettings settings) {
        resultText = new Label(parent, settings.getStyle("Label.Style"));
        settings.setupControl(resultText);
        setResultText();
        return resultText;
    }

    public PagingModel getPagingModel() {
        return pagingModel;
    }

    public void setPagingModel(PagingModel pagingModel) {
        this.pagingModel = pagingModel;
    }

    /** Shows "Records a - b of n" (or "No records") for the paging model. */
    public void setResultText() {
        if (resultText == null || resultText.isDisposed()) {
            return;
        }
        String text = "";
        if (pagingModel != null && pagingModel.getTotalRecords() == 0) {
            text = "No records";
        } else if (pagingModel != null) {
            int start = pagingModel.getStartPosition();
            int end = pagingModel.getRecordsPerPage() > 0
                    ? Math.min(start + pagingModel.getRecordsPerPage(), pagingModel.getTotalRecords())
                    : pagingModel.getTotalRecords();
            text = "Records " + (start + 1) + " - " + end + " of " + pagingModel.getTotalRecords();
        }
        resultText.setText(text);
        resultText.requestLayout();
    }
}
