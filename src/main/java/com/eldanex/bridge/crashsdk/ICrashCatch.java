/*
 * Extends IGameLife's game lifecycle calls and IGetNode with a crash-catching SDK API: version
 * getters, an init that takes a Context, and setters for identity, version codes, debug and
 * caching switches, report domain, tenant and start timings.
 */
package com.eldanex.bridge.crashsdk;

import android.content.Context;

import com.eldanex.bridge.IGameLife;
import com.eldanex.bridge.IGetNode;

public interface ICrashCatch extends IGameLife , IGetNode {

    public String getWLCrashVersion();

    /**
     * Only init takes a Context; the interface itself fixes no order between init and the setters.
     */
    public void init(final Context context);

    public String getCrashCatchSDKVersion();

    public String getCrashCatchSDKVersionCode();

    public void setDebugMode(boolean mode);

    public void setUserId(String userId);

    public void setRecordId(String recordId);

    public void setContainerSdkVerCode(String versionCode);

    public void setGameSdkBaseVerCode(String versionCode);

    public void setGameSdkVerCode(String versionCode);

    public void setForceOpen(boolean open);

    public void setCacheCrashFile(boolean isCached);

    public void setCanInitCrashSDK(final boolean isSone);

    public void setReportUrlDomain(String domain);

    public void setTenantId(String tenantId);

    public void setFirstGameScreenTime(long firstGameScreenTime);

    public void setStartGameTime(long startGameTime);

    public void setContainerSdkVerName(String sdkVersion);

    public void setGameSdkVerName(String sdkVersion);
}
