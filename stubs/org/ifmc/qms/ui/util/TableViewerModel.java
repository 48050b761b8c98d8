/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.ui.util;

import org.ifmc.qms.ui.model.attribute.adapter.StructuredContentAdapter;

/**
 * The content of a table: the elements of an array or a collection input.
 */
public class TableViewerModel extends StructuredContentAdapter {
}
