/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.model.attribute;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The choices of a list editor, asked from its input with getAdapter(IListContentProvider.class).
 */
public interface IListContentProvider extends IStructuredContentProvider {
}
