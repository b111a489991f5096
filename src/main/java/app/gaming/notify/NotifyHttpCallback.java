/*
 * HTTP failure listener that captures the state a NotifyDialogView request needs. On failure, it
 * hands that state back to view.onRequestFailed together with the error code and message. It only
 * carries arguments: the dialog, context, click listener, runtime and title id pass through
 * unchanged, in the order they were stored.
 */
package app.gaming.notify;

import android.content.Context;
import android.view.View;

import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.gaming.netstats.GamingContext;

public final class NotifyHttpCallback implements SimpleHttp.FailListener {
   public final NotifyDialogView view;
   public final NotifyDialogView dialog;
   public final Context context;
   public final View.OnClickListener clickListener;
   public final GamingContext gamingContext;
   public final int title;

   public NotifyHttpCallback(NotifyDialogView view, NotifyDialogView dialog, Context context, View.OnClickListener listener, GamingContext runtime, int title) {
      this.view = view;
      this.dialog = dialog;
      this.context = context;
      this.clickListener = listener;
      this.gamingContext = runtime;
      this.title = title;
   }

   @Override
   public final void onFail(int code, String msg) {
      this.view.onRequestFailed(this.dialog, this.context, this.clickListener, this.gamingContext, this.title, code, msg);
   }
}
