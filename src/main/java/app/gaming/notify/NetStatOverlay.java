/*
 * Inflates the network-stats bar into a FrameLayout and fills its text views from StatsReporter
 * updates. Three remote config switches decide once, at construction, whether the local FPS,
 * server FPS and bitrate fields and their dividers are shown. After the first layout pass, a
 * one-shot listener sets the bar's top margin, adding the notch height in full screen. setVisible
 * shows or hides the bar and, with it, adds or removes this object as an observer of the runtime's
 * RTC reporter, so registration follows visibility.
 */
package app.gaming.notify;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import core.kit.shared.app.ui.ScreenUtils;
import app.gaming.netstats.StatsReporter;
import app.mibetix.MiniV1Config;
import gaming.util.GamingUtil;

public final class NetStatOverlay implements StatsReporter.StatsListener {
   /**
    * Found by id on the parent layout after the add; may be null if the id is not present, which
    * setVisible checks.
    */
   @Nullable
   public final View netStatLayout;
   @Nullable
   public final TextView delayText;
   @Nullable
   public final TextView lostText;
   @Nullable
   public final TextView serverFpsText;
   @Nullable
   public final TextView localFpsText;
   @Nullable
   public final TextView mbpsText;
   @Nullable
   public final View serverFpsDivider;
   @Nullable
   public final View localFpsDivider;
   @Nullable
   public final View mbpsDivider;
   /**
    * These three switches are read once in the constructor and never change afterwards.
    */
   public final boolean fpsEnabled;
   public final boolean cloudFpsEnabled;
   public final boolean bitrateEnabled;

   public NetStatOverlay(Context context, FrameLayout layout) {
      LayoutInflater inflater = LayoutInflater.from(context);
      int layoutId = R.layout.gaming_net_stat_layout;
      // Inflated without attaching so it gets params generated for this parent, then added at
      // index 0 so it is drawn beneath the layout's existing children.
      View view = inflater.inflate(layoutId, layout, false);
      // Not clickable or long-clickable, so it does not take taps meant for the views beneath it.
      view.setClickable(false);
      view.setLongClickable(false);
      layout.addView(view, 0);
      // Looked up on the parent rather than on the inflated view; each lookup returns the first
      // match in the parent's tree.
      this.netStatLayout = layout.findViewById(R.id.gaming_net_stat_layout);
      this.delayText = (TextView)layout.findViewById(R.id.gaming_net_stat_delay_text);
      this.lostText = (TextView)layout.findViewById(R.id.gaming_net_stat_lost_text);
      this.serverFpsText = (TextView)layout.findViewById(R.id.gaming_net_stat_server_fps_text);
      this.localFpsText = (TextView)layout.findViewById(R.id.gaming_net_stat_local_fps_text);
      this.mbpsText = (TextView)layout.findViewById(R.id.gaming_net_stat_mbps_text);
      layout.findViewById(R.id.gaming_net_stat_lost_divider);
      this.serverFpsDivider = layout.findViewById(R.id.gaming_net_stat_server_fps_divider);
      this.localFpsDivider = layout.findViewById(R.id.gaming_net_stat_local_fps_divider);
      this.mbpsDivider = layout.findViewById(R.id.gaming_net_stat_mbps_divider);
      // Each switch is on only when the config returns exactly 1; any other value hides the
      // matching field and its divider.
      boolean enabled = MiniV1Config.INSTANCE.getInt("mini", "Android_FPS_display", 0) == 1;
      this.fpsEnabled = enabled;
      enabled = MiniV1Config.INSTANCE.getInt("mini", "Android_Cloud_FPS_display", 0) == 1;
      this.cloudFpsEnabled = enabled;
      enabled = MiniV1Config.INSTANCE.getInt("mini", "Android_bitrate_display", 0) == 1;
      this.bitrateEnabled = enabled;
      View target = this.localFpsText;
      // 0 and 8 are View.VISIBLE and View.GONE; gone fields take no space in the bar.
      byte visibility;
      if (this.fpsEnabled) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      target.setVisibility(visibility);
      target = this.localFpsDivider;
      if (this.fpsEnabled) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      target.setVisibility(visibility);
      target = this.serverFpsText;
      if (this.cloudFpsEnabled) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      target.setVisibility(visibility);
      view = this.serverFpsDivider;
      if (this.cloudFpsEnabled) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      view.setVisibility(visibility);
      target = this.mbpsText;
      if (this.bitrateEnabled) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      target.setVisibility(visibility);
      view = this.mbpsDivider;
      if (this.bitrateEnabled) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      view.setVisibility(visibility);
      // The listener removes itself on its first callback, so the margin is computed once, after
      // the first layout pass, and later passes do not redo it.
      layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(this);
            Activity activity = GamingUtil.getViewActivity(netStatLayout);
            // If no activity can be resolved from the bar, its top margin stays as inflated.
            if (activity != null) {
               int notchHeight = ScreenUtils.getNotchHeight(activity);
               // The margin is 4 dp unless the activity is full screen and has a notch; then it is
               // 4 dp plus the notch height. For example, with 4 dp = 12 px and an 80 px notch,
               // that gives 92 px.
               if (netStatLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                  ((ViewGroup.MarginLayoutParams)netStatLayout.getLayoutParams()).topMargin = !ExtFunctionsKt.isFullScreen(activity) ? GamingUtil.dpToPxInt(4) : (!ScreenUtils.hasNotch(activity) ? GamingUtil.dpToPxInt(4) : GamingUtil.dpToPxInt(4) + notchHeight);
               }
            }

         }
      });
   }

   @Override
   public final void onStatsUpdated(StatsReporter.OverlayView stats) {
      // Delegates formatting to stats.updateQualityViews, passing all five text views, including
      // any hidden by config.
      stats.updateQualityViews(this.delayText, this.lostText, this.serverFpsText, this.localFpsText, this.mbpsText);
   }

   /**
    * Registers with the RTC reporter of the runtime resolved from the context; unregisterListener
    * undoes it for the runtime its own context resolves to.
    */
   public final void registerListener(Context context) {
      GamingUtil.getRuntime(context).getRtcReporter().addObserver(this);
   }

   public final void unregisterListener(Context context) {
      GamingUtil.getRuntime(context).getRtcReporter().removeObserver(this);
   }

   /**
    * Does nothing when the bar was not found. Otherwise, it pairs visibility with observer
    * registration, using the bar's own context for both calls.
    */
   public final void setVisible(boolean visible) {
      View view = this.netStatLayout;
      if (view != null) {
         byte visibility;
         if (visible) {
            visibility = 0;
         } else {
            visibility = 8;
         }

         view.setVisibility(visibility);
         if (visible) {
            this.registerListener(this.netStatLayout.getContext());
         } else {
            this.unregisterListener(this.netStatLayout.getContext());
         }
      }

   }
}
