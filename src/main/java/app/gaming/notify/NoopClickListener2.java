/*
 * Shared click listener singleton whose onClick does nothing, for views that need a listener but
 * no action.
 */
package app.gaming.notify;

import android.view.View;

public final class NoopClickListener2 implements View.OnClickListener {
   public static final NoopClickListener2 INSTANCE = new NoopClickListener2();

   private NoopClickListener2() {
   }

   @Override
   public final void onClick(View view) {
   }
}
