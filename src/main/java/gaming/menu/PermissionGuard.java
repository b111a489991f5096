package gaming.menu;

/**
 * The menu controller's guard over its permission requests; it holds no state of its own.
 */
public final class PermissionGuard {
}
