// Stand-in for the platform sign-in SDK (com.netease.ntunisdk.base), which is not served; holds only
// the members this app calls.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** What the app calls on the SDK instance that SdkMgr.getInst() returns. */
public interface GamerInterface {
    String getChannel();

    String getPlatform();

    String getPropStr(String key);

    void setPropStr(String key, String value);

    int getPropInt(String key, int defaultValue);

    void setPropInt(String key, int value);

    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntLogout();

    void ntGuestBind();

    void ntGameLoginSuccess();

    void ntUpLoadUserInfo();

    void ntOpenManager();

    void ntExtendFunc(String json);

    void ntShowCompactView(boolean isRead);

    void ntPresentQRCodeScanner(String extra, int requestCode);

    void ntOpenWebView(String url);

    boolean ntHasPlatform(String platform);

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnConfigurationChanged(Configuration configuration);

    void handleOnNewIntent(Intent intent);

    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void handleOnSaveInstanceState(Bundle bundle);

    void handleOnWindowFocusChanged(boolean hasFocus);

    void handleOnStart();

    void handleOnRestart();

    void handleOnResume();

    void handleOnPause();

    void handleOnStop();

    void handleOnBackPressed();
}
