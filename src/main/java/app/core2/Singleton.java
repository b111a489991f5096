/*
 * Empty final class with no fields or methods beyond the implicit constructor.
 */
package app.core2;

public final class Singleton {
}
