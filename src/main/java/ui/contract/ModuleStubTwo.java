package ui.contract;

/**
 * Event posted under "on_back_press" when a back press should close the page on top.
 */
public final class ModuleStubTwo {
}
