/*
 * Request with no payload of its own, built with "destroy_ticket_tips".
 */
package app.queue;

import app.plugin.request.ComponentRegistry;

public final class DestroyTicketTipsRequest extends ComponentRegistry {
    public DestroyTicketTipsRequest() {
        super("destroy_ticket_tips");
    }
}
