/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.state.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions that skip logic has disabled.
 */
public class SkipState {

    private final List<String> disabledQuestions = new ArrayList<String>();

    public List<String> getDisabledQuestions() {
        return disabledQuestions;
    }
}
