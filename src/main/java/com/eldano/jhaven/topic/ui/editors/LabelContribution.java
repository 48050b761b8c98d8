package com.eldano.jhaven.topic.ui.editors;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A label of fixed width in a tool bar. The text and tooltip may be set before the label exists;
 * update shows the text set.
 */
public class LabelContribution extends ControlContribution {

    private final int width;
    private String text = "";
    private String toolTipText;
    private Label label;

    public LabelContribution(int width) {
        super(null);
        this.width = width;
    }

    protected Control createControl(Composite parent) {
        label = new Label(parent, SWT.LEFT);
        label.setText(text);
        label.setToolTipText(toolTipText);
        return label;
    }

    protected int computeWidth(Control control) {
        return width;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (label != null && !label.isDisposed()) {
            label.setText(this.text);
        }
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
        if (label != null && !label.isDisposed()) {
            label.setToolTipText(toolTipText);
        }
    }

    /** Shows the text set; nothing before the label exists or after it is disposed. */
    public void update() {
        if (label != null && !label.isDisposed()) {
            label.setText(text);
        }
    }

    public void dispose() {
        label = null;
        super.dispose();
    }
}
