/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A question model: its categories in order, each holding its questions.
 */
public class Model {

    private final EList<Category> category = new BasicEList<Category>();

    public EList<Category> getCategory() {
        return category;
    }
}
