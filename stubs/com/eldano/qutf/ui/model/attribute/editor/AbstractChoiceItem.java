/* Replaces a missing outside class (com.eldano.qutf, see README, stubs/). */
package com.eldano.qutf.ui.model.attribute.editor;

/**
 * One choice of a multiple-choice field: its label, and whether it is checked and can be changed.
 */
public abstract class AbstractChoiceItem {

    private final String name;

    protected AbstractChoiceItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);

    public abstract void setEnabled(boolean enabled);
}
