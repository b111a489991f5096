/*
 * Share listener that logs each share result and hands string events to ShareCallbackHelper.
 */
package app.gaming.bridge;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

import app.service.share.ShareCallbackHelper;
import app.log.Logger;

public final class ShareLogCallback implements ShareStruct.ShareListener {

   /**
    * The listener keeps no state, so one shared instance serves every share launched by
    * VideoShareCallback.
    */
   public static final ShareLogCallback instance = new ShareLogCallback();

   @Override
   public final void onResult(ShareStruct.ShareResult struct) {
      Logger.info("HandleNGShareCompat", struct.toString());
   }

   @Override
   public void onEvent(@NonNull String ret) {
      ShareCallbackHelper.dispatch(this, ret);
   }
}
