/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms.editors;

import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.topic.ui.command.TopicEditingDomain;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultValueAdapter;

/**
 * Makes the value adapters of the questions' editors.
 */
public class FormEditorValueAdapterFactory {

    private TopicEditingDomain editingDomain;

    public void setEditingDomain(TopicEditingDomain editingDomain) {
        this.editingDomain = editingDomain;
    }

    /** The adapter of a question on a topic form, shown as display, writing into the question. */
    public FormEditorValueAdapter createEditorAdapter(Question question, Display display) {
        return new FormEditorValueAdapter(question, display, true);
    }

    /** The adapter of a question in a wizard; bound, it writes into the question. */
    public DefaultValueAdapter createEditorAdapterWizard(Question question, Display display, boolean bound) {
        return new FormEditorValueAdapter(question, display, bound);
    }
}
