/*
 * Wraps a device model name, which Gson maps to and from the JSON key "model".
 */
package com.eldanex.gamesdk.entity.update;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Model {
    @SerializedName("model")
    public String modelName;

    public Model() {
    }

    public Model(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Requires exactly the same class, so a subclass instance never compares equal to a Model.
     * TextUtils.equals treats two null names as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Model.class != o.getClass()) return false;
        Model model = (Model) o;
        return TextUtils.equals(modelName, model.modelName);
    }

    /**
     * Returns 0 for a null name, which matches equals, where two null names are equal.
     */
    @Override
    public int hashCode() {
        return modelName == null ? 0 : modelName.hashCode();
    }
}
