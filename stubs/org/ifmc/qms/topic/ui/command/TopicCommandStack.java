/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.topic.ui.command;

import org.eclipse.emf.common.command.BasicCommandStack;

/**
 * The command stack of a topic editing domain.
 */
public class TopicCommandStack extends BasicCommandStack {
}
