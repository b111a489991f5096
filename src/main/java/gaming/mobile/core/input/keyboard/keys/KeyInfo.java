package gaming.mobile.core.input.keyboard.keys;

/**
 * Key table entry (GamingUtil.getKeyInfo): the mapping name, the text shown on the key, its type
 * (0 keyboard, 2..4 mouse buttons, 5/6 wheel, 10..13 gamepad, 15 combination, 16 wheel menu...),
 * the code sent for it, and the key string sent along with keyboard keys.
 */
public class KeyInfo {
    public final String name;
    public final String text;
    public final int type;
    public final int keyCode;
    public final String extra;

    public KeyInfo(String name, String text, int type, int keyCode, String extra) {
        this.name = name;
        this.text = text;
        this.type = type;
        this.keyCode = keyCode;
        this.extra = extra;
    }
}
