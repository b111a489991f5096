/*
 * Single-method callback taking a boxed Boolean, so it can receive null.
 */
package ui.contract;

public interface BooleanCallback {
    void onResult(Boolean success);
}
