/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.form.validation;

import org.ifmc.qms.expression.engine.data.SingleData;

/**
 * The value of one form field.
 */
public class FormData {

    private final SingleData data;

    public FormData(SingleData data) {
        this.data = data;
    }

    public SingleData getData() {
        return data;
    }
}
