/*
 * Class with no fields or methods; it holds no state.
 */
package app.mini.ui;

public final class EmptyHolder {
}
