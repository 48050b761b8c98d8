/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.editors;

import org.eclipse.ui.part.EditorPart;

/**
 * The flat topic editor: one page of questions, no master/detail navigation.
 */
public abstract class TopicEditor extends EditorPart {
}
