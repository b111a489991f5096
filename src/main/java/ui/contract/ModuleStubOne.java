package ui.contract;

/**
 * Event posted under "va_install" when the game package is installed into the virtual space.
 */
public final class ModuleStubOne {
}
