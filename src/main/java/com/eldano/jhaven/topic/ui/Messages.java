/*
 * Looks up localized strings in one resource bundle, which is loaded once when the class
 * initializes; a missing key yields the key wrapped in exclamation marks, so key Foo becomes
 * !Foo!.
 */
package com.eldano.jhaven.topic.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Contains getString method
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.eldano.jhaven.topic.ui.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
