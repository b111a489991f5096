package app.core.plugin.api.event;

/**
 * Posted when the appointment web page closes; only its type carries meaning.
 */
public final class AppointmentWebViewDestroyEvent {
}
