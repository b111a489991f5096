// Stand-in for the platform SDK's test-PC link (com.netease.ntunisdk.client_test), which is not
// served: the side that carries the cloud client's replies to the test PC.
package com.netease.ntunisdk.client_test;

public interface HandlerInterface {
    void sendUniReq(String message);
}
