/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ifmc.qms.ui.forms.DefaultFormContainer;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * The question forms of a topic page.
 */
public class TopicFormContainer extends DefaultFormContainer {

    /** Question code to editor, over all forms; a later form's editor wins. */
    public Map<String, PropertyEditor> getAllPropertyEditorsMap() {
        Map<String, PropertyEditor> editors = new LinkedHashMap<String, PropertyEditor>();
        for (int i = 0; i < size(); i++) {
            for (PropertyEditor pe : ((TopicDetailForm) get(i)).getFormEditors()) {
                editors.put(pe.getQuestion().getName(), pe);
            }
        }
        return editors;
    }
}
