package app.module;

/**
 * Declares no methods; StorageAccessor implements it, and callers cast back to StorageAccessor to
 * use it.
 */
public interface StorageProvider {
}
