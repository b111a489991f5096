// Stand-in for the OAID SDK's listener interface (com.bun.supplier, a native library no registry
// serves): the SDK calls it once with whether the device supports OAID and the supplier.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
