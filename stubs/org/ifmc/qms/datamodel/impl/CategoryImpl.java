/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Question;

public class CategoryImpl implements Category {

    private final String description;
    private final EList<Question> question = new BasicEList<Question>();

    public CategoryImpl(String description) {
        this.description = description;
    }

    public EList<Question> getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }
}
