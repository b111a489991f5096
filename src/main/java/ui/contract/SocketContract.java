/*
 * Registered service for a connection that is opened with connect and closed with stop, sends
 * strings, and manages ResultListener registrations.
 */
package ui.contract;

import app.mini.game.core.plugin.service.RegisteredService;

public interface SocketContract extends RegisteredService {
    void addResultListener(ResultListener resultListener);

    void connect();

    boolean isConnected();

    void removeResultListener(ResultListener resultListener);

    void send(String str);

    void setMuted(boolean muted);

    void stop();
}
