/*
 * Unit tests for the static BelbeLia helpers of a typed value model. They cover strict text-value
 * conversion per primitive type code, and lenient conversion that falls back to a default. They
 * also cover the one-character comparison operators, type and name checks, and unique id
 * generation. The last test covers the Log facade's level filtering. The log test installs a
 * DefaultLogger writing into a StringWriter, then in finally restores a stderr logger and level
 * 30, since both are set through static calls that other tests also see.
 */
package org.belbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.belbelia.util.compat.Constants;
import org.junit.Test;

public class BelbeLiaTest {

    /**
     * Type codes passed to BelbeLia; 0 is not among them and is rejected as INVALID_PRIMITIVE_TYPE
     * below.
     */
    private static final int BOOLEAN = 0xF10004, INTEGER = 0xF10080, LONG = 0xF10100, FLOAT = 0xF10200,
            STRING = 0xF11010, REFERENCE = 0xF12002, DATE_TIME = 0xF12008, IDENTIFIER = 0xF14002, UNIQUE_ID = 0xF14008;

    /**
     * Passes only if stringToValue throws MetaStoreException with the given code; a normal return
     * fails with the input text as message.
     */
    private static void assertConvertFails(int type, String text, int errorCode) {
        try {
            BelbeLia.stringToValue(type, text);
            fail(text);
        } catch (MetaStoreException e) {
            assertEquals(text, errorCode, e.getErrorCode());
        }
    }

    @Test
    public void strictConversionIsTheInverseOfValueToString() {
        // Each row is type, text, value, and both directions are checked. References read as
        // "@<hex id>:<type>#<hex sub-id>", as "@1234:Item#abc" equals Reference(0x1234L, "Item",
        // 0xabcL) shows. A unique id is its 16 hex digits.
        Object[][] cases = {
                {BOOLEAN, "true", Boolean.TRUE}, {INTEGER, "-42", -42}, {LONG, "9000000000", 9000000000L},
                {FLOAT, "1.5", 1.5f}, {STRING, "it's", "it's"}, {IDENTIFIER, "price", "price"},
                {REFERENCE, "@1234:Item#abc", new Reference(0x1234L, "Item", 0xabcL)},
                {UNIQUE_ID, "a65b72d5a56ac67d", 0xa65b72d5a56ac67dL},
        };
        for (Object[] c : cases) {
            int type = (Integer) c[0];
            assertEquals(c[2], BelbeLia.stringToValue(type, (String) c[1]));
            assertEquals(c[1], BelbeLia.valueToString(type, c[2]));
        }
        // Date-times use the form yyyy-MM-ddTHH:mm:ss and round-trip to the same text; a date
        // alone fails below.
        Date date = (Date) BelbeLia.stringToValue(DATE_TIME, "2005-11-11T17:01:15");
        assertEquals("2005-11-11T17:01:15", BelbeLia.valueToString(DATE_TIME, date));

        // Strict parsing rejects, among others, "yes" as a boolean, the empty string as a long,
        // null as an integer, a non-hex id and a 17-digit id.
        for (Object[] c : new Object[][] {{BOOLEAN, "yes"}, {INTEGER, "4x"}, {LONG, ""}, {FLOAT, "one"},
                {DATE_TIME, "2005-11-11"}, {UNIQUE_ID, "zz"}, {UNIQUE_ID, "12345678901234567"}, {INTEGER, null}}) {
            assertConvertFails((Integer) c[0], (String) c[1], MetaStoreException.VALUE_CONVERT_EXCEPTION);
        }
        // A '/' in reference text gets its own error code rather than the general conversion
        // error.
        assertConvertFails(REFERENCE, "a/b", MetaStoreException.INVALID_REFERENCE_SYNTAX);
        assertConvertFails(0, "1", MetaStoreException.INVALID_PRIMITIVE_TYPE);
    }

    @Test
    public void lenientConversionFallsBackToTheTypeDefault() {
        // Lenient parsing never throws. "TRUE" is read regardless of case and any other text is
        // false. Bad numbers and ids become zero, a bad reference becomes defaultReference, a bad
        // date becomes DEFAULT_DATE_TICKS, and a null string becomes "".
        assertEquals(Boolean.TRUE, BelbeLia.saveStringToValue(BOOLEAN, "TRUE"));
        assertEquals(Boolean.FALSE, BelbeLia.saveStringToValue(BOOLEAN, "yes"));
        assertEquals(0, BelbeLia.saveStringToValue(INTEGER, null));
        assertEquals(0L, BelbeLia.saveStringToValue(LONG, "x"));
        assertEquals(0f, BelbeLia.saveStringToValue(FLOAT, "x"));
        assertEquals(0L, BelbeLia.saveStringToValue(UNIQUE_ID, "PRODUCER"));
        assertEquals(BelbeLia.defaultReference, BelbeLia.saveStringToValue(REFERENCE, "a/b"));
        assertEquals(new Date(Constants.DEFAULT_DATE_TICKS), BelbeLia.saveStringToValue(DATE_TIME, "never"));
        assertEquals("", BelbeLia.saveStringToValue(STRING, null));
    }

    @Test
    public void everyComparatorOperator() {
        String[] operators = {"=", "!", "<", ">", "{", "}"};
        // Rows follow the operator order and columns compare 3, 5 and 7 with 5 (3 + 2 * v). So '='
        // is equal, '!' not equal, '<' less, '>' greater, '{' less-or-equal and '}'
        // greater-or-equal; e.g. '{' gives true, true, false.
        boolean[][] expected = {
                // 3 ? 5, 5 ? 5, 7 ? 5
                {false, true, false}, {true, false, true}, {true, false, false},
                {false, false, true}, {true, true, false}, {false, true, true},
        };
        for (int o = 0; o < operators.length; o++) {
            for (int v = 0; v < 3; v++) {
                assertEquals(operators[o] + v, expected[o][v],
                        BelbeLia.compareValue(INTEGER, 3 + 2 * v, operators[o].charAt(0), 5));
            }
        }
        // For strings, '~' matches a regular expression and '%' tests for a substring ("ape" in
        // "paper").
        assertTrue(BelbeLia.compareValue(STRING, "paper", '~', "p.*r"));
        assertFalse(BelbeLia.compareValue(STRING, "ink", '~', "p.*"));
        assertTrue(BelbeLia.compareValue(STRING, "paper", '%', "ape"));
        assertFalse(BelbeLia.compareValue(STRING, "paper", '%', "ink"));
        // equal values of every kind
        assertTrue(BelbeLia.compareValue(REFERENCE, new Reference("@1:Item"), '=', new Reference(1L, "Item")));
        // "@1:Item" parses equal to Reference(1L, "Item"), and a null reference equals an empty
        // Reference.
        assertTrue(BelbeLia.compareValue(REFERENCE, null, '=', new Reference()));
        assertTrue(BelbeLia.compareValue(DATE_TIME, new Date(5), '=', new Date(5)));
        assertTrue(BelbeLia.compareValue(FLOAT, 1.5f, '=', 1.5f));
        try {
            // An unknown operator character throws INVALID_COMPARATOR instead of returning false.
            BelbeLia.compareValue(INTEGER, 1, '?', 1);
            fail();
        } catch (MetaStoreException e) {
            assertEquals(MetaStoreException.INVALID_COMPARATOR, e.getErrorCode());
        }
        // null sorts before any integer.
        assertTrue(BelbeLia.compare(INTEGER, null, 1) < 0);
        // "@2:B" sorts after "@10:A" even though 2 is the smaller id in any radix, so reference
        // order is not the numeric order of ids.
        assertTrue(BelbeLia.compare(REFERENCE, new Reference("@2:B"), new Reference("@10:A")) > 0);
    }

    @Test
    public void typesNamesAndIds() {
        // A reference whose type name is a primitive ("Integer", "UniqueId") maps to that
        // primitive's code; any other type name maps to REFERENCE.
        assertEquals(INTEGER, BelbeLia.primitiveType(new Reference("@1:Integer")));
        assertEquals(UNIQUE_ID, new Reference(1L, "UniqueId").primitiveType());
        assertEquals(REFERENCE, BelbeLia.primitiveType(new Reference("@1234:Item")));
        assertTrue(BelbeLia.validPrimitive("DateTime"));
        assertFalse(BelbeLia.validPrimitive("Item"));
        // A leading underscore and digits are allowed; an empty name or one containing ':' is not.
        assertTrue(BelbeLia.validIdentifier("_price2"));
        assertFalse(BelbeLia.validIdentifier(""));
        assertFalse(BelbeLia.validIdentifier("A:B"));
        // Any nonzero id is valid, negatives included; only 0 is rejected.
        assertTrue(BelbeLia.validUniqueId(1L));
        assertTrue(BelbeLia.validUniqueId(-4603008600219574320L));
        assertFalse(BelbeLia.validUniqueId(0L));

        Set<Long> ids = new HashSet<>();
        // All 1000 generated ids must be above 1 and distinct.
        for (int i = 0; i < 1000; i++) {
            long id = BelbeLia.generateUniqueId();
            assertTrue(id > 1L);
            assertTrue(ids.add(id));
        }
    }

    @Test
    public void logHandsMessagesToTheLoggerByLevel() {
        StringWriter out = new StringWriter();
        Log.setLogger(new DefaultLogger(new PrintWriter(out)));
        try {
            // At level 30, info, warning and severe pass while fine and finest are dropped.
            Log.setLogLevel(30);
            Log.info("ctx", "shown");
            Log.fine("ctx", "hidden");
            Log.finest("ctx", "hidden");
            Log.warning("ctx", "warned");
            // An exception is logged as its toString, class name then message.
            Log.severe("ctx", new IllegalStateException("broken"));
            // At 10 a warning is dropped but severe still shows; at 70 even finest passes, so a
            // higher level lets more through.
            Log.setLogLevel(10);
            Log.warning("ctx", "hidden");
            Log.severe("ctx", "severe");
            Log.setLogLevel(70);
            Log.finest("ctx", "finest");
        } finally {
            Log.setLogger(new DefaultLogger(new PrintWriter(System.err)));
            Log.setLogLevel(30);
        }
        String text = out.toString();
        // Each line starts with a timestamp to the second, then the level, "[ctx]:" and the
        // message; "(?s)" lets ".*" span the remaining lines.
        assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d INFO \\[ctx\\]: shown\n.*"));
        assertFalse(text.contains("hidden"));
        for (String shown : new String[] {"WARNING [ctx]: warned", "SEVERE [ctx]: java.lang.IllegalStateException: broken",
                "SEVERE [ctx]: severe", "FINEST [ctx]: finest"}) {
            assertTrue(shown, text.contains(shown));
        }
    }
}
