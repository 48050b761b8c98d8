/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.view.handlers;

import org.ifmc.qms.topic.state.result.SkipState;

/**
 * The run-time context of a topic model: its skip state (null until skip logic has run).
 */
public class ModelContext {

    private SkipState initState;

    public SkipState getInitState() {
        return initState;
    }

    public void setInitState(SkipState initState) {
        this.initState = initState;
    }
}
