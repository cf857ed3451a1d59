/*
 * Whole-string regex test: the pattern must match all of value, not just part.
 */
package org.belbelia.util.compat;

public class Regexp {

    public static boolean matches(String value, String regexp) {
        return value.matches(regexp);
    }
}
