// Stand-in for the WebRTC fork's native-log bridge (org.webrtcncg.JNILogging), which is not served:
// it hands native-side messages to a Loggable.
package org.webrtcncg;

public class JNILogging {
    private final Loggable loggable;

    public JNILogging(Loggable loggable) {
        this.loggable = loggable;
    }

    void logToInjectable(String message, int severity, String tag) {
        Logging.Severity[] all = Logging.Severity.values();
        loggable.onLogMessage(message, all[Math.max(0, Math.min(severity, all.length - 1))], tag);
    }
}
