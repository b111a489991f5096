/*
 * Lazily creates a single empty Instance under the class lock and returns that same object on
 * later calls.
 */
package app.singleton;

public class InstanceHolder {
    public static Instance instance;

    public interface Instance {
    }

    public static synchronized Instance getInstance() {
        if (instance == null) {
            instance = new Instance() {
            };
        }
        return instance;
    }
}
