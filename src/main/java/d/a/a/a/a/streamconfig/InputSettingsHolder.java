/*
 * Wraps one InputConfig in a final field; the config's mouseLocked flag can still change through
 * it.
 */
package d.a.a.a.a.streamconfig;

import androidx.annotation.NonNull;

public class InputSettingsHolder {
    public final InputConfig inputConfig;

    public InputSettingsHolder(@NonNull InputConfig inputConfig) {
        this.inputConfig = inputConfig;
    }
}
