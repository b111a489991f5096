// Stand-in for the pay SDK's cloud-game hook type (com.netease.mpay.bridge), which is not served.
package com.netease.mpay.bridge;

/** A handler the pay SDK can ask for cloud-game data; the app calls none of its members. */
public interface MpayCloudGameHandler {
}
