/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.editor;

/**
 * One choice in the value of a check-box editor: its name, whether it is checked, and whether it
 * was not assessed.
 */
public class ChoiceLight {

    private final String name;
    private boolean selected;
    private boolean notAssessed;

    public ChoiceLight(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isNotAssessed() {
        return notAssessed;
    }

    public void setNotAssessed(boolean notAssessed) {
        this.notAssessed = notAssessed;
    }
}
