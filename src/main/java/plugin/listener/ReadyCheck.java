/*
 * Single yes-or-no readiness query; DisabledReadyCheck always answers false.
 */
package plugin.listener;

public interface ReadyCheck {
    boolean isReady();
}
