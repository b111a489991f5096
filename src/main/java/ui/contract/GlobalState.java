/*
 * Holds a static flag and a DismissCallback that any code in the process can read or replace; they
 * start as false and null.
 */
package ui.contract;

public final class GlobalState {
    public static boolean shown = false;
    public static DismissCallback dismissCallback = null;
}
