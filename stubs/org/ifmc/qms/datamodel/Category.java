/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.EList;

/**
 * A category (a page or section) of a question model.
 */
public interface Category {

    EList<Question> getQuestion();

    String getDescription();
}
