/* Replaces a missing outside class of the org.ifmc.qms framework (see README, stubs/). */
package org.ifmc.qms.rcp.util;

/**
 * The installed product. Whether this is a client install is the start's setting jhaven.client.
 */
public class ProductUtil {

    public static Products getProducts() {
        return new Products();
    }

    public static class Products {
        public boolean isClient() {
            return Boolean.getBoolean("jhaven.client");
        }
    }
}
