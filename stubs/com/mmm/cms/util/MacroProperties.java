/*
 * Replaces a missing class of the outside grouper library (see README, stubs/): Properties whose
 * values may refer to other keys as ${key}.
 */
package com.mmm.cms.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroProperties extends Properties {

    private static final long serialVersionUID = 1L;
    private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]+)\\}");

    /** The value with each ${key} replaced by that key's value. */
    @Override
    public String getProperty(String key) {
        String value = super.getProperty(key);
        if (value == null) {
            return null;
        }
        Matcher m = MACRO.matcher(value);
        StringBuffer expanded = new StringBuffer();
        while (m.find()) {
            String inner = getProperty(m.group(1));
            m.appendReplacement(expanded, Matcher.quoteReplacement(inner != null ? inner : m.group()));
        }
        m.appendTail(expanded);
        return expanded.toString();
    }
}
