/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

/**
 * How a question is shown. getValue is the number the editor factories and pages test: 1 a
 * checkbox list, 2 a combo box, 3 a date, 9 a question whose answers hold row questions, 15 a
 * two-state checkbox shown read-only.
 */
public enum Display {
    TEXT(0), CHECKBOX(1), COMBO(2), DATE(3), DISPLAYTEXT(4), GRID(9), CHECKBOX_2STATE(15);

    private final int value;

    Display(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
