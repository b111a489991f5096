/*
 * Wraps one nullable string in a final field set by the constructor.
 */
package d.a.a.a.a.streamconfig;

import androidx.annotation.Nullable;

public class TextHolder {
    @Nullable
    public final String text;

    public TextHolder(@Nullable String text) {
        this.text = text;
    }
}
