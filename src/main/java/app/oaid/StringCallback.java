/*
 * Single-method callback receiving one string result, which may be null.
 */
package app.oaid;

public interface StringCallback {
    void onResult(String value);
}
