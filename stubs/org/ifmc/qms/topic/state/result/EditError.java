/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.state.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ifmc.qms.edit.engine.data.EditResult;
import org.ifmc.qms.edit.engine.data.ValidationError;

/**
 * Validation results by question code, in the order they were added. Adding a question again
 * replaces its results.
 */
public class EditError {

    private final Map<String, List<ValidationError>> errors = new LinkedHashMap<String, List<ValidationError>>();

    public void add(String question, EditResult result) {
        errors.put(question, new ArrayList<ValidationError>(result.getErrors()));
    }

    public Set<String> getQuestions() {
        return errors.keySet();
    }

    public List<ValidationError> getErrorListFor(String question) {
        return errors.get(question);
    }
}
