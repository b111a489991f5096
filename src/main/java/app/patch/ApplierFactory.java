/*
 * Its createApplier returns a new AHDiffStreamApplier on every call.
 */
package app.patch;

import delta.applier.ApplierFactoryBase;
import delta.applier.StreamApplier;

/**
 * 插件补丁工厂
 */
public class ApplierFactory extends ApplierFactoryBase {

    @Override
    public StreamApplier createApplier() {
        return new AHDiffStreamApplier();
    }

}
