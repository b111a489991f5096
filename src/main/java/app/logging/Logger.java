/*
 * Declares the single tag-and-content logging call that AndroidLogger and JsonLogger implement.
 */
package app.logging;

public interface Logger {
    void log(String tag,String content);
}
