/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.command;

import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;

/**
 * The adapter factory of a topic's editors together with its command stack.
 */
public class TopicEditingDomain {

    private final FormEditorValueAdapterFactory adapterFactory;
    private final TopicCommandStack commandStack;

    public TopicEditingDomain(FormEditorValueAdapterFactory adapterFactory, TopicCommandStack commandStack) {
        this.adapterFactory = adapterFactory;
        this.commandStack = commandStack;
    }
}
