/*
 * Defines seven logging levels, from severe down to finest, each taking a context label together
 * with either a text message or a Throwable.
 */
package org.belbelia;

public interface Logger {

    /**
     * DefaultLogger prints the context in brackets before the message.
     */
    public void severe(String context, String s);

    public void severe(String context, Throwable t);

    public void warning(String context, String s);

    public void warning(String context, Throwable t);

    public void info(String context, String s);

    public void info(String context, Throwable t);

    public void config(String context, String s);

    public void config(String context, Throwable t);

    public void fine(String context, String s);

    public void fine(String context, Throwable t);

    public void finer(String context, String s);

    public void finer(String context, Throwable t);

    public void finest(String context, String s);

    public void finest(String context, Throwable t);
}
