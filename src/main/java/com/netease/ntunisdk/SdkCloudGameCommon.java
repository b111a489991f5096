/*
 * Adapts the cloud-game channel to the SdkBase plugin contract: the constructor flags it as a
 * second channel without payment, and init starts CloudGameMgr and registers a handler with
 * MPayBridge only when the MPay cloud-game handler class is present. The account, order and logout
 * hooks do nothing, and exit stops CloudGameMgr on the same Activity.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.bridge.MPayBridge;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.cloudgamecommon.CloudGameMgr;

public class SdkCloudGameCommon extends SdkBase {
	private final static String VER = "1.0.0"; 
	private final static String CHANNEL = "cloudgame_common"; 
	public final static String TAG = "UniSDK CloudGameCommon";
	private boolean mDebugMode = false;
	public SdkCloudGameCommon(Context ctx) {
		super(ctx);
		this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
		this.setFeature("INNER_MODE_NO_PAY", true);
	}

	public String getChannel() {
		return CHANNEL;
	}
	
	public String getSDKVersion() {
		return VER;
	}
	
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

	public void init(OnFinishInitListener listener) {
		UniSdkUtils.d(TAG, "init...");
		// Debug mode is on only when DEBUG_MODE is exactly 1; a missing property reads as 0.
		mDebugMode = (1 == SdkMgr.getInst().getPropInt("DEBUG_MODE",0));
		
		if(isClassInstalled("com.netease.mpay.bridge.MpayCloudGameHandler")){
			// myCtx must be an Activity, or this cast throws ClassCastException.
			CloudGameMgr.getInst().onCreate((Activity)myCtx);
			MPayBridge.getInstance().registerMpayCloudGameHandler(new MpayCloudGameHandlerImpl());
		}
		
		UniSdkUtils.d(TAG, "CloudGameCommon.onInitFinish: OK");
		// Code 0 is reported even when the handler class was absent.
		this.onInitFinish(listener, 0);
	}

	private void onInitFinish(OnFinishInitListener listener, int code) {
		if(listener==null){
			return;
		}
		listener.finishInit(code);
	}

	public void login() {
		
	}

	public String getLoginUid() {
		return null;
	}

	public String getLoginSession() {
		return null;
	}

	@Override
	public void checkOrder(OrderInfo info) {
	}

	@Override
	public void openManager() {
		
	}

	@Override
	public void upLoadUserInfo() {
		
	}

	@Override
	public void logout() {
		
	}
	
	@Override
	public void exit() {
		super.exit();
		UniSdkUtils.d(TAG, "exit sdkOnDestroy...");
		CloudGameMgr.getInst().onDestroy((Activity)myCtx);
	}
	
	/**
	 * Catching Throwable makes linkage errors return false too, not just ClassNotFoundException.
	 */
	public static boolean isClassInstalled(String classname) {
        try {
        	Class.forName(classname);
        	return true;
        } catch (Throwable e) {
        }
        UniSdkUtils.d(TAG, "class " + classname + " not found");
        return false;
	}
	
}
