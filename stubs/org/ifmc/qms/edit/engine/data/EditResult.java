/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.edit.engine.data;

import java.util.List;

/**
 * The validation errors of one question.
 */
public class EditResult {

    private final List<ValidationError> errors;

    public EditResult(List<ValidationError> errors) {
        this.errors = errors;
    }

    public List<ValidationError> getErrors() {
        return errors;
    }
}
