/*
 * Declares an empty final class with no fields or methods.
 */
package gaming.menu;

public final class Placeholder {
}
