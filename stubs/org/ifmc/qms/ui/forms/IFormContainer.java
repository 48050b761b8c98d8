/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.forms;

/**
 * An ordered list of forms shown on one page.
 */
public interface IFormContainer {

    int size();

    IForm get(int index);
}
