/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * The widgets of a property editor: a composite holding its label, and a composite holding the
 * field that createField builds. The field shows the input's value whenever it changes, and
 * stores what the user enters into the input: on each change, or only when the field loses the
 * focus (validate strategy VALIDATE_ON_FOCUS_LOST). With the 508 flag a field without an
 * accessible description is read as its question's code and short description.
 */
public abstract class QMSFieldEditor implements IFieldEditor {

    public static final int VALIDATE_ON_KEY_STROKE = 0;
    public static final int VALIDATE_ON_FOCUS_LOST = 1;

    protected final PropertyEditor propertyEditor;
    private Control[] controls;
    private Composite labelComposite;
    private Composite fieldComposite;
    private Label label;
    private boolean enabled = true;
    private boolean updating;
    private String accessibleDescription;
    private Question question;
    private boolean enable508;
    protected int validateStrategy = VALIDATE_ON_KEY_STROKE;
    private final PropertyChangeListener inputListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (!updating) {
                display(evt.getNewValue());
            }
        }
    };

    protected QMSFieldEditor(PropertyEditor propertyEditor) {
        this.propertyEditor = propertyEditor;
    }

    public Control[] getControls(Composite parent) {
        if (controls == null) {
            IWidgetSettings settings = propertyEditor.settings;
            labelComposite = composite(parent, settings);
            label = new Label(labelComposite, settings.getStyle("Label.Style"));
            label.setText(propertyEditor.getLabelText());
            settings.setupControl(label);
            fieldComposite = composite(parent, settings);
            createField(fieldComposite, settings);
            for (Control c : fieldComposite.getChildren()) {
                settings.setupControl(c);
                c.setEnabled(enabled);
                c.getAccessible().addAccessibleListener(new AccessibleAdapter() {
                    public void getName(AccessibleEvent e) {
                        if (accessibleDescription != null) {
                            e.result = accessibleDescription;
                        } else if (enable508 && question != null) {
                            e.result = question.getName() + ".  " + question.getShortdescription();
                        }
                    }
                });
            }
            controls = new Control[] {labelComposite, fieldComposite};
            getInput().addValueChangeListener(inputListener);
            display(getInput().getValue());
        }
        return controls;
    }

    private static Composite composite(Composite parent, IWidgetSettings settings) {
        Composite composite = new Composite(parent, settings.getStyle("Composite.Style"));
        composite.setLayout(new GridLayout());
        settings.setupControl(composite);
        return composite;
    }

    /** Builds the field's widgets in the given composite. */
    protected abstract void createField(Composite parent, IWidgetSettings settings);

    /** Shows a value in the field. */
    protected abstract void show(Object value);

    /** The value the field shows. */
    protected abstract Object getWidgetValue();

    protected IModelPropertyEditorAdapter getInput() {
        return propertyEditor.getInput();
    }

    /** The labels of the choices the input lists for its model object. */
    protected String[] getLabels(Object[] elements) {
        ILabelProvider labels = (ILabelProvider) getInput().getAdapter(ILabelProvider.class);
        String[] texts = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            texts[i] = labels == null ? String.valueOf(elements[i]) : labels.getText(elements[i]);
        }
        return texts;
    }

    /** The choices the input lists for its model object. */
    protected Object[] getElements() {
        IModelPropertyEditorAdapter input = getInput();
        IStructuredContentProvider content = (IStructuredContentProvider) input.getAdapter(IListContentProvider.class);
        Object[] elements = content == null ? null : content.getElements(input.getModelObject());
        return elements == null ? new Object[0] : elements;
    }

    private void display(Object value) {
        updating = true;
        try {
            show(value);
        } finally {
            updating = false;
        }
    }

    /** Puts the field's value into the input; the field's widgets call it on each change. */
    protected void store() {
        if (controls != null && !updating) {
            updating = true;
            try {
                getInput().setValue(getWidgetValue());
            } finally {
                updating = false;
            }
        }
    }

    /** Shows the input's value again. */
    public void refresh() {
        if (controls != null) {
            display(getInput().getValue());
        }
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public void setEnable508(boolean enable508) {
        this.enable508 = enable508;
    }

    /** VALIDATE_ON_KEY_STROKE or VALIDATE_ON_FOCUS_LOST; set before the controls are built. */
    public void setValidateStrategy(int validateStrategy) {
        this.validateStrategy = validateStrategy;
    }

    public Object getLabelComposite() {
        return labelComposite;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (fieldComposite != null) {
            for (Control c : fieldComposite.getChildren()) {
                c.setEnabled(enabled);
            }
        }
    }

    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    public boolean setFocus() {
        return fieldComposite != null && fieldComposite.setFocus();
    }

    /** What a screen reader says for the field. */
    public void setAccessibleDescription(String description) {
        this.accessibleDescription = description;
    }

    /** Marks the field as in error: its label turns red. */
    public void onError() {
        if (label != null) {
            label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
        }
    }

    public void dispose() {
        if (controls != null) {
            getInput().removeValueChangeListener(inputListener);
            for (Control c : controls) {
                c.dispose();
            }
            controls = null;
        }
    }
}
