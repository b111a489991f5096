/*
 * Single-line text strip pinned to the bottom of a FrameLayout that shows stats text from
 * StatsReporter updates. A menu-visibility event, delivered to onMenuVisibility through the
 * subscription, only sets the visible flag. The next stats update applies that flag, either
 * showing the text from describeStats() or hiding the view.
 */
package app.gaming.notify;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.event.Subscribe;
import app.gaming.menu.MobileMenuHandler2;
import app.gaming.netstats.StatsReporter;

import gaming.util.GamingUtil;

public final class MobileMenuHintView implements StatsReporter.StatsListener {
   /**
    * Starts true, so the strip shows text before any menu event arrives.
    */
   public boolean visible = true;
   public final AppCompatTextView hintText;

   public MobileMenuHintView(Context context, FrameLayout layout) {
      super();
      this.hintText = new AppCompatTextView(context);
      this.hintText.setTextColor(-1);
      this.hintText.setTextSize(11.0F);
      this.hintText.setSingleLine();
      this.hintText.setGravity(80);
      this.hintText.setBackgroundColor(-16777216);
      // Matches the parent's width, inset 16 dp on each side, with a fixed 16 dp height.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, GamingUtil.dpToPxInt(16));
      params.leftMargin = GamingUtil.dpToPxInt(16);
      params.rightMargin = GamingUtil.dpToPxInt(16);
      params.gravity = 80;
      layout.addView(this.hintText, params);
   }

   @Override
   public final void onStatsUpdated(StatsReporter.OverlayView stats) {
      // The flag takes effect only here, so after a menu event the view keeps its old state until
      // the next stats update.
      if (this.visible) {
         this.hintText.setVisibility(View.VISIBLE);
         this.hintText.setText(stats.describeStats());
      } else {
         this.hintText.setVisibility(View.GONE);
      }

   }

   @Subscribe("on_mobile_menu_visibility")
   public final void onMenuVisibility(MobileMenuHandler2.MenuVisibilityEvent event) {
      this.visible = event.visible;
   }
}
