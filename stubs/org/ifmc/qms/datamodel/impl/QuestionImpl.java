/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Decision;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Question;

/**
 * A question read from a model file. Required, enable and displayOnly are unset (null) when the
 * file does not give them.
 */
public class QuestionImpl implements Question {

    private final String name;
    private final String description;
    private final String shortdescription;
    private final String maxLength;
    private final Decision required;
    private final Decision enable;
    private final Decision displayOnly;
    private final Display displayType;
    private final EList<Answer> answer = new BasicEList<Answer>();
    private final EList<Answer> selected = new BasicEList<Answer>();
    private final EList<Question> row = new BasicEList<Question>();

    public QuestionImpl(String name, String description, String shortdescription, String maxLength,
            Decision required, Decision enable, Decision displayOnly, Display displayType) {
        this.name = name;
        this.description = description;
        this.shortdescription = shortdescription;
        this.maxLength = maxLength;
        this.required = required;
        this.enable = enable;
        this.displayOnly = displayOnly;
        this.displayType = displayType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getShortdescription() {
        return shortdescription;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public Decision getRequired() {
        return required == null ? Decision.FALSE : required;
    }

    public boolean isSetRequired() {
        return required != null;
    }

    public Decision getEnable() {
        return enable == null ? Decision.TRUE : enable;
    }

    public boolean isSetDisplayOnly() {
        return displayOnly != null;
    }

    public Display getDisplayType() {
        return displayType;
    }

    public EList<Answer> getAnswer() {
        return answer;
    }

    public EList<Answer> getSelected() {
        return selected;
    }

    public void setSelected(Answer answer) {
        selected.clear();
        selected.add(answer);
    }

    public EList<Question> getRow() {
        return row;
    }
}
