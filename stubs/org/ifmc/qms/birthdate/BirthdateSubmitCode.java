/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.birthdate;

/**
 * How much of a birth date was submitted.
 */
public enum BirthdateSubmitCode {

    /** Day, month and year. */
    FULL_DATE("S");

    private final String value;

    private BirthdateSubmitCode(String value) {
        this.value = value;
    }

    /** The code as stored with the patient. */
    public String getValue() {
        return value;
    }
}
