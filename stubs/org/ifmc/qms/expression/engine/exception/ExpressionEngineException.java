/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.expression.engine.exception;

/**
 * A failure of the expression engine, with its severity.
 */
public class ExpressionEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Severity {
        INFO, ERROR
    }

    private final Severity severity;

    public ExpressionEngineException(String message, Severity severity) {
        super(message);
        this.severity = severity;
    }

    public Severity getSeverity() {
        return severity;
    }
}
