/*
 * Holds one mutable list of strings in a final field.
 */
package app.gaming.bridge;

import java.util.ArrayList;

public final class StringListHolder {
    public final ArrayList<String> items = new ArrayList<>();
}
