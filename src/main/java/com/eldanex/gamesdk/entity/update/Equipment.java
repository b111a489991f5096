/*
 * Value wrapper around an equipment string whose equality and hash depend only on that string, so
 * instances can serve as map keys or set members.
 */
package com.eldanex.gamesdk.entity.update;

import android.text.TextUtils;

public class Equipment {
    public String equipment;

    public Equipment() {
    }

    public Equipment(String equipment) {
        this.equipment = equipment;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // an Equipment.
        if (o == null || Equipment.class != o.getClass()) return false;
        Equipment other = (Equipment) o;
        // TextUtils.equals treats two null values as equal, which agrees with hashCode returning 0
        // for null.
        return TextUtils.equals(equipment, other.equipment);
    }

    @Override
    public int hashCode() {
        return equipment == null ? 0 : equipment.hashCode();
    }
}
