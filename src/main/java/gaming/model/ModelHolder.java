/*
 * Empty final class with no fields or methods.
 */
package gaming.model;

public final class ModelHolder {
}
