/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute.adapter;

/**
 * The plain content provider: the elements of an array or a collection input.
 */
public class StructuredContentAdapter extends DefaultAttributeListContentProvider {
}
