// Stand-in for the platform SDK's cloud-game handler given to the pay SDK
// (com.netease.ntunisdk.MpayCloudGameHandlerImpl), which is not served.
package com.netease.ntunisdk;

import com.netease.mpay.bridge.MpayCloudGameHandler;

public class MpayCloudGameHandlerImpl implements MpayCloudGameHandler {
}
