/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.forms;

import org.ifmc.qms.ui.forms.DefaultFormPage;
import org.ifmc.qms.ui.forms.IFormContainer;

/**
 * The page of a topic's question forms, one per category.
 */
public class TopicFormPage extends DefaultFormPage {

    private final IFormContainer form;

    public TopicFormPage(IFormContainer form) {
        super(form);
        this.form = form;
    }

    public IFormContainer getForm() {
        return form;
    }
}
