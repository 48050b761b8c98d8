/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.forms;

import java.util.ArrayList;
import java.util.List;

/**
 * The forms in the order they were added.
 */
public class DefaultFormContainer implements IFormContainer {

    private final List<IForm> forms = new ArrayList<IForm>();

    public void addForm(IForm form) {
        forms.add(form);
    }

    public int size() {
        return forms.size();
    }

    public IForm get(int index) {
        return forms.get(index);
    }
}
