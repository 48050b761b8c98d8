/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.view.handlers;

/**
 * What a topic viewer is given to reach its topic.
 */
public interface IQMSViewHandler {
}
