/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms.editors;

import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.datamodel.Decision;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * Makes the editor of each question of a topic form: the property editor its display asks for,
 * bound to the question, and its field editor in the form. View-only, check boxes show as text
 * and nothing can be edited.
 */
public class FormEditorFactory {

    protected final FormEditorValueAdapterFactory adapterFactory;
    private final SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();

    public FormEditorFactory(FormEditorValueAdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
    }

    public PropertyEditor createEditor(Question question, Composite parent, IWidgetSettings settings, boolean viewOnly) {
        Display display = question.getDisplayType();
        if (viewOnly && (display == Display.CHECKBOX || display == Display.CHECKBOX_2STATE)) {
            display = Display.TEXT;
        }
        PropertyEditor pe = factory.createEditor(settings, display.getValue(), question.getDescription(),
                adapterFactory.createEditorAdapter(question, display), false, question);
        pe.setRequired(question.getRequired() == Decision.TRUE);
        QMSFieldEditor fieldEditor = createFieldEditor(pe, parent);
        if (viewOnly || question.isSetDisplayOnly()) {
            fieldEditor.setEditable(false);
        }
        return pe;
    }

    /** Makes the field editor of pe and builds its controls in parent. */
    protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent, boolean enable508) {
        QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
        fieldEditor.setEnable508(enable508);
        fieldEditor.setQuestion(pe.getQuestion());
        fieldEditor.getControls(parent);
        return fieldEditor;
    }

    /** The same, with the 508 features as the session's enable508features says. */
    protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent) {
        Object enable508 = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId())
                .getAttribute("enable508features");
        return createFieldEditor(pe, parent, "true".equals(enable508));
    }
}
