/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.edit.engine.data;

/**
 * One validation message: its id, code, the item (question code or field) it is about, its text
 * and its severity (0 information, 1 warning, 2 error).
 */
public class ValidationError {

    private final String id;
    private String code;
    private String item;
    private String message;
    private int severity;

    public ValidationError(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }
}
