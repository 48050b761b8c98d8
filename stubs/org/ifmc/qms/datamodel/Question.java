/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.EList;

/**
 * A question of a model. Its name is the question code; getAnswer lists the possible answers and
 * getSelected the answers currently given.
 */
public interface Question {

    String getName();

    String getDescription();

    String getShortdescription();

    String getMaxLength();

    Decision getRequired();

    boolean isSetRequired();

    Decision getEnable();

    boolean isSetDisplayOnly();

    Display getDisplayType();

    EList<Answer> getAnswer();

    EList<Answer> getSelected();

    /** Makes this answer the only selected one. */
    void setSelected(Answer answer);

    EList<Question> getRow();
}
