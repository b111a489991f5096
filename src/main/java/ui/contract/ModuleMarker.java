/*
 * Empty final class with no members; only its type can be referenced.
 */
package ui.contract;

public final class ModuleMarker {
}
