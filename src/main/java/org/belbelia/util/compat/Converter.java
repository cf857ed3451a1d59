/*
 * Parses hexadecimal text into a long, keeping only the low 64 bits.
 */
package org.belbelia.util.compat;

import java.math.BigInteger;

public class Converter {

    public static long toLong(String s) {
        return new BigInteger(s, 16).longValue();
    }
}
