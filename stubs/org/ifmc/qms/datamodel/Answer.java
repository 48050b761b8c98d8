/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * An answer: its name is the stored code, its description the text shown. A possible answer may
 * hold child questions.
 */
public class Answer {

    private String name;
    private String description;
    private boolean notAssessed;
    private boolean selected = true;
    private final EList<Question> question = new BasicEList<Question>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isNotAssessed() {
        return notAssessed;
    }

    public void setNotAssessed(boolean notAssessed) {
        this.notAssessed = notAssessed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public EList<Question> getQuestion() {
        return question;
    }
}
