/*
 * Writes each log call as one line to a supplied PrintWriter, then flushes. A line holds a
 * timestamp, the level name, the bracketed context and the message. Each level has a text variant
 * and a Throwable variant, which prints the full stack trace in place of the message. Timestamps
 * come from BelbeLia's DATE_TIME conversion of the current time.
 */
package org.belbelia;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class DefaultLogger implements Logger {

    /**
     * Set once by the constructor; a null writer makes every log call throw NullPointerException.
     */
    private PrintWriter printWriter = null;

    public DefaultLogger(PrintWriter pw) {
        printWriter = pw;
    }

    /**
     * Renders the trace into memory with the platform default charset; the flush is needed because
     * this PrintWriter buffers, and the bytes would otherwise not reach the stream before
     * toString.
     */
    private String stackTrace2String(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        t.printStackTrace(pw);
        pw.flush();
        return baos.toString();
    }

    public void severe(String context, String s) {
        // For example, context "Main" and text "ready" give "<timestamp> SEVERE [Main]: ready".
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " SEVERE [" +
                context + "]: " + s);
        // Flushing after each line makes the entry appear in the underlying output at once, even
        // if the program stops later without closing the writer.
        printWriter.flush();
    }

    public void severe(String context, Throwable t) {
        // The trace text spans several lines and already ends with a line separator, so println
        // leaves a blank line after the entry.
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " SEVERE [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }

    public void warning(String context, String s) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " WARNING [" +
                context + "]: " + s);
        printWriter.flush();
    }

    public void warning(String context, Throwable t) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " WARNING [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }

    public void info(String context, String s) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " INFO [" +
                context + "]: " + s);
        printWriter.flush();
    }

    public void info(String context, Throwable t) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " INFO [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }

    public void config(String context, String s) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " CONFIG [" +
                context + "]: " + s);
        printWriter.flush();
    }

    public void config(String context, Throwable t) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " CONFIG [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }

    /**
     * No level threshold exists here: fine, finer and finest lines are written just like severe
     * ones.
     */
    public void fine(String context, String s) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " FINE [" +
                context + "]: " + s);
        printWriter.flush();
    }

    public void fine(String context, Throwable t) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " FINE [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }

    public void finer(String context, String s) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " FINER [" +
                context + "]: " + s);
        printWriter.flush();
    }

    public void finer(String context, Throwable t) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " FINER [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }

    public void finest(String context, String s) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " FINEST [" +
                context + "]: " + s);
        printWriter.flush();
    }

    public void finest(String context, Throwable t) {
        printWriter.println(BelbeLia.valueToString(BelbeLia.DATE_TIME, new Date()) + " FINEST [" +
                context + "]: " + stackTrace2String(t));
        printWriter.flush();
    }
}
