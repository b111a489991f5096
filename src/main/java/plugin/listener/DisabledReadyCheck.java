/*
 * ReadyCheck whose isReady always answers false, so the check never passes.
 */
package plugin.listener;

public class DisabledReadyCheck implements ReadyCheck {

    @Override
    public boolean isReady() {
        return false;
    }
}
