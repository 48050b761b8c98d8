package com.eldano.jhaven.topic.ui.state;

/**
 * A failure while computing an assessment's state (validation, status or measures).
 */
public class StateEngineException extends Exception {

	private static final long serialVersionUID = 1L;

	public StateEngineException(Throwable cause) {
		super(cause);
	}
}
