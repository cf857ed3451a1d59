/*
 * Unchecked exception carrying an integer error code and a message. A known code selects a fixed
 * text; a wrapped exception has its stack trace become the message; free text is marked as an
 * application error. Reference throws it with a code, and callers read it back through
 * getErrorCode and getMessage.
 */
package org.belbelia;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class MetaStoreException extends RuntimeException {

    /**
     * Fixed explicitly so the serialized form does not depend on a computed default.
     */
    private static final long serialVersionUID = 3171299238273146554L;

    // MetaStore Errors

    public static final int APPLICATION_EXCEPTION_MASK = 0x80000000;

    /**
     * Assigned by the constructor that wraps another exception; its bit differs from the
     * 0x40000000 bit set in each listed code, so the kinds of code do not overlap.
     */
    public static final int INNER_EXCEPTION = 0x20000000;

    /**
     * Equal to 0x80000000, the int sign bit, so getErrorCode returns a negative number for
     * free-text exceptions.
     */
    public static final int APPLICATION_EXCEPTION = APPLICATION_EXCEPTION_MASK;

    /**
     * Each code below has its own fixed text in the constructor's switch; the values run in hex,
     * so 0x40000019 is followed by 0x40000020, with no constants for the values between.
     */
    public static final int PERMISSION_DENIED = 0x40000010;
    public static final int INVALID_COMPARATOR = 0x40000011;
    public static final int INVALID_REFERENCE_SYNTAX = 0x40000012;
    public static final int EXPECTED_MODEL_REFERENCE = 0x40000013;
    public static final int EXPECTED_TYPE_REFERENCE = 0x40000014;
    public static final int EXPECTED_INSTANCE_REFERENCE = 0x40000015;
    public static final int INVALID_PRIMITIVE_TYPE = 0x40000016;
    public static final int INVALID_PRIMITIVE_VALUE = 0x40000017;
    public static final int NO_MIN_VALUE_FOR_TYPE = 0x40000018;
    public static final int NO_MAX_VALUE_FOR_TYPE = 0x40000019;

    public static final int VALUE_CONVERT_EXCEPTION = 0x40000020;

    public static final int INVALID_COMPARE_OPERATOR_FOR_TYPE = 0x40000021;
    public static final int NOT_IMPLEMENTED = 0x40000022;
    public static final int INVALID_PARAMETER = 0x40000023;
    public static final int OPERATION_NOT_SERIALIZABLE = 0x40000024;
    public static final int EXPECTED_MODEL_OR_INSTANCE_REFERENCE_AS_PARENT = 0x40000025;
    public static final int COMMIT_ALREADY_PERFORMED = 0x40000026;
    public static final int INVALID_PARENT_MODEL_ID = 0x40000027;
    public static final int INVALID_TYPE_REFERENCE = 0x40000028;
    public static final int PARENT_OBJECT_NOT_IN_STORE = 0x40000029;

    public static final int TRANSACTION_MISMATCH = 0x40000030;
    public static final int CORE_MODEL_FIXED = 0x40000031;

    public static final int NO_CONTENT_REQUEST_ALLOWED_WITHOUT_PARENT_PARAMETER =
            0x40000032;
    
    public static final int NO_CRITERIA_ALLOWED_WITHOUT_TYPE_PARAMETER =
            0x40000033;

    public static final int SINGLE_TRANSACTION_PER_THREAD =
            0x40000034;

    /**
     * Starts as "undefined" and stays so when the int constructor gets a code the switch does not
     * list, such as INNER_EXCEPTION or APPLICATION_EXCEPTION.
     */
    private String message = "undefined";
    private int errorCode;

    /**
     * The superclass gets no message; the text is held in the message field, which the overridden
     * getMessage returns.
     */
    public MetaStoreException(int code) {
        errorCode = code;
        // For example, code 0x40000021 matches INVALID_COMPARE_OPERATOR_FOR_TYPE and sets "invalid
        // compare operator for this type"; a case is taken only on an exact match, so a code
        // combined with other bits falls through to "undefined".
        switch (code) {
            case PERMISSION_DENIED:
                message = "permission denied";
                break;
            case INVALID_COMPARATOR:
                message = "invalid comparator";
                break;
            case INVALID_REFERENCE_SYNTAX:
                message = "invalid reference syntax";
                break;
            case EXPECTED_MODEL_REFERENCE:
                message = "expected a model reference";
                break;
            case EXPECTED_TYPE_REFERENCE:
                message = "expected a type reference";
                break;
            case EXPECTED_INSTANCE_REFERENCE:
                message = "expected an instance reference";
                break;
            case INVALID_PRIMITIVE_TYPE:
                message = "invalid primitive type";
                break;
            case INVALID_PRIMITIVE_VALUE:
                message = "invalid primitive value";
                break;
            case NO_MIN_VALUE_FOR_TYPE:
                message = "no min value specified for this type";
                break;
            case NO_MAX_VALUE_FOR_TYPE:
                message = "no max value specified for this type";
                break;
            case VALUE_CONVERT_EXCEPTION:
                message = "value convert exception";
                break;
            case INVALID_COMPARE_OPERATOR_FOR_TYPE:
                message = "invalid compare operator for this type";
                break;
            case NOT_IMPLEMENTED:
                message = "not implemented";
                break;
            case INVALID_PARAMETER:
                message = "invalid parameter";
                break;
            case OPERATION_NOT_SERIALIZABLE:
                message = "operation not serializable";
                break;
            case EXPECTED_MODEL_OR_INSTANCE_REFERENCE_AS_PARENT:
                message = "expected a model or instance reference as parent";
                break;
            case COMMIT_ALREADY_PERFORMED:
                message = "commit already performed";
                break;
            case INVALID_PARENT_MODEL_ID:
                message = "invalid parent model id";
                break;
            case INVALID_TYPE_REFERENCE:
                message = "invalid type reference";
                break;
            case PARENT_OBJECT_NOT_IN_STORE:
                message = "parent object not in store";
                break;
            case TRANSACTION_MISMATCH:
                message = "transaction was not created with this store";
                break;
            case CORE_MODEL_FIXED:
                message = "can not change core model";
                break;
            case NO_CONTENT_REQUEST_ALLOWED_WITHOUT_PARENT_PARAMETER:
                message = "no content request allowed without parent parameter";
                break;
            case NO_CRITERIA_ALLOWED_WITHOUT_TYPE_PARAMETER:
                message = "no criteria allowed without type parameter";
                break;
            case SINGLE_TRANSACTION_PER_THREAD:
                message = "container is configured to allow only a single transaction per thread on a " +
                "container instance";
                break;
        }
    }

    /**
     * The wrapped exception's message goes to the superclass, but getMessage returns the full
     * stack trace text instead; the cause itself is not kept, and a null argument throws
     * NullPointerException.
     */
    public MetaStoreException(Exception e) {
        super(e.getMessage());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        e.printStackTrace(pw);
        // Needed because the PrintWriter buffers its output; without it the byte stream could
        // still be empty when read.
        pw.flush();
        message = baos.toString();
        errorCode = INNER_EXCEPTION;
    }

    /**
     * The text becomes the message as given, and the code is APPLICATION_EXCEPTION.
     */
    public MetaStoreException(String text) {
        super(text);
        errorCode = APPLICATION_EXCEPTION;
        message = text;
    }

    /**
     * Overrides Throwable.getMessage, so toString and printed traces show this field rather than
     * the superclass message.
     */
    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
