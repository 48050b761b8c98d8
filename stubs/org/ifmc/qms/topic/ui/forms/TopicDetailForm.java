/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorFactory;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;

/**
 * The form of one category: a group titled with its description holding an editor (label and
 * field) for each of its questions.
 */
public class TopicDetailForm extends DefaultForm {

    private final Category category;
    private final FormEditorFactory factory;
    private final boolean viewOnly;
    private final List<PropertyEditor> editors = new ArrayList<PropertyEditor>();

    public TopicDetailForm(Category category, FormEditorFactory factory, boolean viewOnly) {
        this.category = category;
        this.factory = factory;
        this.viewOnly = viewOnly;
    }

    protected Control createClientArea(Composite parent, IWidgetSettings settings) {
        Group group = WidgetToolkit.createGroup(parent, category.getDescription(), 2, 1);
        settings.setupControl(group);
        for (Question q : category.getQuestion()) {
            editors.add(factory.createEditor(q, group, settings, viewOnly));
        }
        return group;
    }

    public List<PropertyEditor> getFormEditors() {
        return editors;
    }
}
