// Stand-in for the OAID SDK's identifier supplier interface (com.bun.supplier, a native library
// no registry serves): what the SDK hands to its listener once it has asked the device.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
