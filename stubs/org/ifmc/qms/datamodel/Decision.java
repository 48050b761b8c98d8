/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.datamodel;

/**
 * A yes/no model attribute; getName gives "true" or "false".
 */
public enum Decision {
    TRUE, FALSE;

    public String getName() {
        return name().toLowerCase();
    }
}
