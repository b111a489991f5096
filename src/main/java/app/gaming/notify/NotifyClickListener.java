/*
 * Click listener that forwards each click, with its view, to NotifyDialogView.onNotifyClick using
 * the context given at construction.
 */
package app.gaming.notify;

import android.content.Context;
import android.view.View;

import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;

public final class NotifyClickListener implements View.OnClickListener {
   public final Context context;

   public NotifyClickListener(Context context) {
      this.context = context;
   }

   @Override
   public final void onClick(View view) {
      NotifyDialogView.onNotifyClick(this.context, view);
   }
}
