/*
 * Request with no payload of its own, built with the name "destroy_ticket".
 */
package app.queue;

import app.plugin.request.ComponentRegistry;

public class DestroyTicketRequest extends ComponentRegistry {
    public DestroyTicketRequest() {
        super("destroy_ticket");
    }
}
