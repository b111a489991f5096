/*
 * Request with no payload of its own, built with the name "dequeue".
 */
package app.queue;

import app.plugin.request.ComponentRegistry;

public class DequeueRequest extends ComponentRegistry {
    public DequeueRequest() {
        super("dequeue");
    }
}
