/*
 * Describes the engine's primitive value types and works with their values. Each type is a fixed
 * code, paired by index with a type name. From a type code, the methods supply a default value,
 * parse a value from text and format it back, and compare two values under a one-character
 * operator. Type codes come from primitiveType, which maps a reference to a code. A shared atomic
 * counter hands out unique ids.
 */
package org.belbelia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.belbelia.util.compat.Constants;
import org.belbelia.util.compat.Converter;
import org.belbelia.util.compat.Regexp;

public class BelbeLia {

    public static final int BOOLEAN = 0xF10004;
    public static final int INTEGER = 0xF10080;
    public static final int LONG = 0xF10100;
    public static final int FLOAT = 0xF10200;
    public static final int STRING = 0xF11010;
    public static final int REFERENCE = 0xF12002;
    public static final int DATE_TIME = 0xF12008;
    public static final int IDENTIFIER = 0xF14002;
    public static final int UNIQUE_ID = 0xF14008;

    /**
     * Parallel to PRIMITIVE_TYPES: the name at index i belongs to the code at index i, so both
     * arrays must keep the same order and length.
     */
    private static final String[] PRIMITIVE_NAMES = {"Boolean", "Integer", "Long", "Float", "String", "Reference",
            "DateTime", "Identifier", "UniqueId"};
    private static final int[] PRIMITIVE_TYPES = {BOOLEAN, INTEGER, LONG, FLOAT, STRING, REFERENCE, DATE_TIME,
            IDENTIFIER, UNIQUE_ID};

    /**
     * The date pattern is shared by stringToValue and valueToString, so formatted dates parse
     * back, at whole-second precision.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    // positive ids counted up from a random start: never 0, 1, -1 or one of the (negative) core ids
    private static final AtomicLong lastUniqueId = new AtomicLong((new Random().nextLong() >>> 2) + 1);

    public static Reference defaultReference = new Reference();

    /**
     * A reference counts as a primitive only when its model id is 1 and its type name is one of
     * the names listed. For example, model id 1 with type "Long" gives LONG, while model id 2 with
     * type "Long" falls through to REFERENCE.
     */
    public static int primitiveType(Reference ref) {
        if (ref.getModelId() == 1L) {
            for (int i = 0; i < PRIMITIVE_NAMES.length; i++) {
                if (PRIMITIVE_NAMES[i].equals(ref.getType())) {
                    return PRIMITIVE_TYPES[i];
                }
            }
        }
        return REFERENCE;
    }

    public static boolean validPrimitive(String name) {
        for (int i = 0; i < PRIMITIVE_NAMES.length; i++) {
            if (PRIMITIVE_NAMES[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean validIdentifier(String name) {
        // The name must start with a letter or underscore: "_a1" passes, "1a" and the empty string
        // do not.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    public static boolean validUniqueId(String id) {
        // Allows one to sixteen hex digits, so every accepted id fits in 64 bits; "ff" passes, ""
        // and "0x1" do not.
        return id != null && id.matches("[0-9a-fA-F]{1,16}");
    }

    public static boolean validUniqueId(long id) {
        // Zero is the only invalid numeric id, including for negative values.
        return id != 0L;
    }

    public static long generateUniqueId() {
        // incrementAndGet gives each caller, on any thread, a distinct value one above the last.
        return lastUniqueId.incrementAndGet();
    }

    /**
     * Unknown codes throw rather than return null. DATE_TIME gets a new Date on each call, while
     * REFERENCE gets the one shared static defaultReference object.
     */
    public static Object defaultValueForType(int type) {
        switch (type) {
            case BOOLEAN:
                return Boolean.FALSE;
            case INTEGER:
                return Integer.valueOf(0);
            case LONG:
            case UNIQUE_ID:
                return Long.valueOf(0L);
            case FLOAT:
                return Float.valueOf(0f);
            case STRING:
            case IDENTIFIER:
                return "";
            case REFERENCE:
                return defaultReference;
            case DATE_TIME:
                return new Date(Constants.DEFAULT_DATE_TICKS);
            default:
                throw new MetaStoreException(MetaStoreException.INVALID_PRIMITIVE_TYPE);
        }
    }

    /**
     * Every rejected text ends in VALUE_CONVERT_EXCEPTION: null text, a boolean other than "true"
     * or "false" in any case, an invalid unique id, and text the number or date parser rejects. An
     * unknown type code throws INVALID_PRIMITIVE_TYPE instead.
     */
    public static Object stringToValue(int type, String text) {
        if (text == null) {
            throw new MetaStoreException(MetaStoreException.VALUE_CONVERT_EXCEPTION);
        }
        try {
            switch (type) {
                case BOOLEAN:
                    if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                        return Boolean.valueOf(text);
                    }
                    break;
                case INTEGER:
                    return Integer.valueOf(text);
                case LONG:
                    return Long.valueOf(text);
                case FLOAT:
                    return Float.valueOf(text);
                case STRING:
                case IDENTIFIER:
                    return text;
                case REFERENCE:
                    return new Reference(text);
                case DATE_TIME:
                    // A new SimpleDateFormat is built on each call, because that class keeps
                    // mutable parse state and must not be shared across threads.
                    return new SimpleDateFormat(DATE_FORMAT).parse(text);
                case UNIQUE_ID:
                    if (validUniqueId(text)) {
                        return Long.valueOf(Converter.toLong(text));
                    }
                    break;
                default:
                    throw new MetaStoreException(MetaStoreException.INVALID_PRIMITIVE_TYPE);
            }
        } catch (NumberFormatException | ParseException e) {
            // reported below
        }
        throw new MetaStoreException(MetaStoreException.VALUE_CONVERT_EXCEPTION);
    }

    /**
     * Falls back to the type's default when conversion fails: type INTEGER with text "abc" gives
     * 0. An unknown type still throws, because defaultValueForType rejects it too.
     */
    public static Object saveStringToValue(int type, String text) {
        try {
            return stringToValue(type, text);
        } catch (MetaStoreException e) {
            return defaultValueForType(type);
        }
    }

    /**
     * A null value always becomes "". Unique ids are written in lowercase hex without leading
     * zeros, so 255 becomes "ff", which validUniqueId accepts back. Negative ids come out as 16
     * digits in two's complement.
     */
    public static String valueToString(int type, Object value) {
        if (value == null) {
            return "";
        }
        switch (type) {
            case DATE_TIME:
                return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
            case UNIQUE_ID:
                return Long.toHexString(((Long) value).longValue());
            default:
                return value.toString();
        }
    }

    /**
     * Operators: '=' equal, '!' not equal, '<' and '>' strict order, '{' at most, '}' at least,
     * '~' regular-expression test on both values' text, '%' whether b's text occurs in a's. A null
     * b gives "", so '%' is then true.
     */
    public static boolean compareValue(int type, Object a, char operator, Object b) {
        switch (operator) {
            case '=':
                return a == null ? b == null || b.equals(null) : a.equals(b);
            case '!':
                return !compareValue(type, a, '=', b);
            case '<':
                return compare(type, a, b) < 0;
            case '>':
                return compare(type, a, b) > 0;
            case '{':
                return compare(type, a, b) <= 0;
            case '}':
                return compare(type, a, b) >= 0;
            case '~':
                return Regexp.matches(valueToString(type, a), valueToString(type, b));
            case '%':
                return valueToString(type, a).indexOf(valueToString(type, b)) >= 0;
            default:
                throw new MetaStoreException(MetaStoreException.INVALID_COMPARATOR);
        }
    }

    /**
     * Nulls sort before any value and two nulls are equal. References are ordered by their
     * toString text. Other values must be Comparable with b; anything else throws.
     */
    public static int compare(int type, Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Reference) {
            return a.toString().compareTo(b.toString());
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        throw new MetaStoreException(MetaStoreException.INVALID_COMPARE_OPERATOR_FOR_TYPE);
    }
}
