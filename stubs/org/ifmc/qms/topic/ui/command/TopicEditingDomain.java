/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.command;

import org.eclipse.emf.common.command.CommandStack;
import org.ifmc.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;

/**
 * The adapter factory of a topic's editors together with its command stack.
 */
public class TopicEditingDomain {

    private final FormEditorValueAdapterFactory adapterFactory;
    private final CommandStack commandStack;

    public TopicEditingDomain(FormEditorValueAdapterFactory adapterFactory, TopicCommandStack commandStack) {
        this.adapterFactory = adapterFactory;
        this.commandStack = commandStack;
    }

    public FormEditorValueAdapterFactory getAdapterFactory() {
        return adapterFactory;
    }

    public CommandStack getCommandStack() {
        return commandStack;
    }
}
