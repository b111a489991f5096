/*
 * Gathers network stats for a streaming session, shows them in overlay text views and uploads them
 * in batches. Each JSON sample becomes a NetStatePresenter tied to its WLRtcReporter;
 * StatReportTask appends the presenter's toJson record to stateArray, calls flushStates once the
 * batch is full, then hands the presenter to each listener. flushStates posts the batch to the app
 * reporter's handler and starts a new array. Props from reportProp live in an ArrayMap and are
 * read back as Long.
 */
package obrevo.capture;

import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.plugin.obrevo.R;
import com.netease.android.cloudgame.plugin.obrevo.data.WLStateData;

import app.context.AppContextHolder;
import app.analysis.upload.ReportUploadTask;
import app.base.common.core.analytics.report.Reporter;
import app.mibetix.MiniV1Config;
import app.network.ApiPaths;
import cloud.game.android.app.utils.AppInfo;
import com.eldanex.storage.GsonUtils;
import app.gaming.netstats.DownloadSpeedCalculator;
import app.gaming.netstats.StatsReporter;
import gaming.util.GamingUtil;
import kotlin.jvm.internal.Intrinsics;
import app.plugin.ServiceLocator;
import app.util.StringUtils2;
import app.plugin.obrevo.ObreVoPlugin;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WLRtcReporter implements IRtcReporter {
   /**
    * StatReportTask uploads once the array holds at least this many entries, so with every entry
    * arriving through that task each upload carries 60 records.
    */
   public final int flushThreshold = 60;
   /**
    * A set, so adding the same listener twice keeps one copy; null is refused by addObserver and
    * ignored by removeObserver.
    */
   public final HashSet<StatsReporter.StatsListener> listeners = new HashSet<>();
   public final ArrayMap<RtcProp, Object> propMap = new ArrayMap<>();
   /**
    * Pending upload records; flushStates replaces it with a new array rather than clearing it.
    */
   public JSONArray stateArray;
   /**
    * Starts as six empty strings, so showServerInfo, describeStats and toJson read empty text
    * rather than null until a new PlayInfo is assigned.
    */
   public WLRtcReporter.PlayInfo playInfo;
   /**
    * Construction time in milliseconds; toJson reports play_time as whole seconds since then.
    */
   public final long startTime;
   /**
    * Besides the constructor only setQuality writes it; the uploaded quality field reads
    * qualityLabel instead.
    */
   public String quality;
   public String codec;
   public String qualityLabel;

   public WLRtcReporter() {
      this.stateArray = new JSONArray();
      this.playInfo = new WLRtcReporter.PlayInfo("", "", "", "", "", "");
      this.startTime = System.currentTimeMillis();
      this.quality = "";
      this.codec = "";
      this.qualityLabel = "";
   }

   @Override
   public Long getPropValue(RtcProp prop) {
      // Returns the stored value only when it is a Long; a missing prop, or one stored as another
      // type such as Integer 5, yields 0.
      long defaultValue = 0L;
      Object value = this.propMap.get(prop);
      if (value instanceof Long) {
         return (Long) value;
      } else {
         return defaultValue;
      }
   }

   /**
    * Does nothing on an empty array. Otherwise the JSON text is parsed into a list of maps, so the
    * upload works on its own copy, and an upload task is posted with a host picked by the selected
    * API environment's test flag.
    */
   public final void flushStates() {
      if (this.stateArray.length() > 0) {
         Reporter reporter = AppContextHolder.reporter;
         java.util.List<java.util.Map<String, Object>> states = GsonUtils.parseObject(this.stateArray.toString(), java.util.List.class);
         // The cast requires the app-wide reporter to be a ReporterImpl; any other type throws
         // ClassCastException here, before the array is reset.
         ReporterImpl reporterImpl = (ReporterImpl) reporter;
         String url = ApiPaths.host(ApiPaths.selected.isTest ? "https://report-test.example" : "https://report.example");
         Handler handler = reporterImpl.handler;
         // Without a handler nothing is posted, yet the array is still replaced below, so those
         // records are dropped.
         if (handler != null) {
            handler.post(new ReportUploadTask(reporterImpl, states, url));
         }
         this.stateArray = new JSONArray();
      }
   }

   @Override
   public void reportEvent(String event) {
   }

   /** Uploads what is left of the batch and forgets the session's props and listeners. */
   public final void reset() {
      this.flushStates();
      this.propMap.clear();
      this.listeners.clear();
   }

   @Override
   public void reportProp(RtcProp prop, Object value) {
      // A later report for the same prop overwrites the earlier value.
      this.propMap.put(prop, value);
   }

   @Override
   public void removeObserver(StatsReporter.StatsListener listener) {
      if (listener != null) {
         this.listeners.remove(listener);
      }
   }

   @Override
   public void addObserver(StatsReporter.StatsListener listener) {
      if (listener != null) {
         this.listeners.add(listener);
      }
   }

   /**
    * Null is ignored, so quality keeps its last non-null value, starting from the empty string.
    */
   public void setQuality(String quality) {
      if (quality != null) {
         this.quality = quality;
      }
   }

   /**
    * Wraps one parsed stats sample for overlay views, the text summary and the upload record;
    * every method that reads state treats a null state as having no data.
    */
   public static final class NetStatePresenter implements StatsReporter.OverlayView {
      public final WLRtcReporter reporter;
      public final WLStateData state;

      @Override
      public void showDelay(RuntimeRequest request, TextView view) {
         // Views not attached to a window are left alone; when there is no delay to show, the text
         // is cleared instead.
         if (view != null && ViewCompat.isAttachedToWindow(view)) {
            if (this.applyDelayText("", view)) {
               return;
            }
            view.setText("");
         }
      }

      /**
       * Level 1 picks the medium color for delay or lost and any other level the high color; any
       * other type gets the normal delay color whatever the level.
       */
      public final int getStateColor(String type, int level) {
         boolean medium;
         if (Intrinsics.areEqual("delay", type)) {
            medium = level == 1;
            return CGApp.resources().getColor(medium ? R.color.gaming_net_state_delay_medium_color : R.color.gaming_net_state_delay_high_color);
         } else if (Intrinsics.areEqual("lost", type)) {
            medium = level == 1;
            return CGApp.resources().getColor(medium ? R.color.gaming_net_state_lost_medium_color : R.color.gaming_net_state_lost_high_color);
         } else {
            return CGApp.resources().getColor(R.color.gaming_net_state_delay_normal_color);
         }
      }

      public final boolean applyDelayText(String prefix, TextView view) {
         // Returns false without touching the view when there is no state or the delay is
         // negative; otherwise returns true even if view is null.
         if (this.state != null && this.state.netWorkDelayUDP >= 0L) {
            // The span starts after the prefix and the three-character label, so only number and
            // unit are colored: with an empty prefix and delay 85 the text has 7 characters and
            // the span covers 3 to 7.
            int start = prefix.length() + 3;
            String text = StringUtils2.append(prefix, "延时:").append(this.getDelay()).append("ms").toString();
            int length = text.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Below minDelay the text stays uncolored; from minDelay up to badDelay it takes the
            // medium color, at badDelay or above the high color.
            if (this.getDelay() >= StatsReporter.DEFAULT_THRESHOLDS.minDelay) {
               int color = this.getDelay() >= StatsReporter.DEFAULT_THRESHOLDS.badDelay ? this.getStateColor("delay", 2) : this.getStateColor("delay", 1);
               ForegroundColorSpan span = new ForegroundColorSpan(color);
               builder.setSpan(span, start, length, 33);
            }

            if (view != null) {
               view.setText(builder, TextView.BufferType.SPANNABLE);
            }

            return true;
         } else {
            return false;
         }
      }

      @Override
      public long getDelay() {
         WLStateData state = this.state;
         return state != null ? state.netWorkDelayUDP : 0L;
      }

      @Override
      public long getPacketLoss() {
         WLStateData state = this.state;
         // Scales the rate by 100 and truncates toward zero: 0.257 becomes 25.
         return state != null ? (long) (state.packetLossRate * 100) : 0L;
      }

      @Override
      public void updateQualityViews(TextView delayView, TextView lossView, TextView serverFpsView, TextView localFpsView, TextView bitrateView) {
         // Every view is optional: a null view is skipped, and a view whose value is missing or
         // negative keeps its previous text.
         this.applyDelayText("", delayView);
         if (this.state != null) {
            double lossRate = this.state.packetLossRate;
            // NaN is not below zero, so a NaN rate passes this check and reaches the exception
            // below.
            if (!(lossRate < 0)) {
               double scaled = lossRate * 10;
               if (Double.isNaN(scaled)) {
                  throw new IllegalArgumentException("Cannot round NaN value.");
               }
               // Rounded to one decimal place, clamped to the int range.
               double rounded = (!(scaled > Integer.MAX_VALUE)
                       ? scaled < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(scaled) : Integer.MAX_VALUE)
                       / 10.0;
               // Shown as a percentage with one decimal: 2.46 scales to 24.6, rounds to 25 and
               // displays 2.5.
               String text = "丢包:" + rounded + "%";
               int length = text.length();
               SpannableStringBuilder builder = new SpannableStringBuilder(text);
               // Zero loss stays uncolored; above zero and under 5 takes the medium color, 5 or
               // more the high color, with the span skipping the three-character label.
               if (rounded > 0) {
                  ForegroundColorSpan span;
                  if (rounded < 5) {
                     span = new ForegroundColorSpan(this.getStateColor("lost", 1));
                  } else {
                     span = new ForegroundColorSpan(this.getStateColor("lost", 2));
                  }

                  builder.setSpan(span, 3, length, 33);
               }

               if (lossView != null) {
                  lossView.setText(builder, TextView.BufferType.SPANNABLE);
               }
            }
         }

         WLStateData serverFpsState = this.state;
         if (serverFpsState != null && serverFpsState.serverFps >= 0L && serverFpsView != null) {
            serverFpsView.setText(StringUtils2.append("", "云端帧率").append(this.state.serverFps).toString());
         }

         WLStateData localFpsState = this.state;
         if (localFpsState != null && localFpsState.fps >= 0 && localFpsView != null) {
            localFpsView.setText(StringUtils2.append("", "本地帧率").append(this.state.fps).toString());
         }

         WLStateData bitrateState = this.state;
         // String.format uses the default locale, so the decimal separator follows device
         // settings.
         if (bitrateState != null && !(bitrateState.getMBps() < 0) && bitrateView != null) {
            String bitrateText = String.format("码率%.2fMbps", Arrays.copyOf(new Object[]{Double.valueOf(this.state.getMBps())}, 1));
            bitrateView.setText(bitrateText);
         }

      }

      @Override
      public void showServerInfo(RuntimeRequest request, TextView view) {
         // An empty or null server name clears the text; otherwise label, name and a trailing
         // space are shown.
         if (view != null && ViewCompat.isAttachedToWindow(view)) {
            CharSequence text = "";
            if (!TextUtils.isEmpty(this.reporter.playInfo.serverName)) {
               text = StringUtils2.newBuilder("服务器:").append(this.reporter.playInfo.serverName).append(' ').toString();
            }

            view.setText(text);
         }

      }

      @Override
      public String describeStats() {
         // fps, loss and delay print as null when there is no state, and loss is the raw rate, not
         // the one-decimal value shown in the overlay.
         StringBuilder builder = StringUtils2.newBuilder("wl:session:").append(this.reporter.playInfo.sessionId).append(",fps:");
         builder.append(this.state != null ? Integer.valueOf(this.state.fps) : null).append(",loss:");
         builder.append(this.state != null ? Double.valueOf(this.state.packetLossRate) : null).append("%/");
         Object[] formatArgs = new Object[1];
         formatArgs[0] = this.state != null ? Double.valueOf(this.state.getMBps()) : null;
         String bitrateText = String.format("码率%.2fMbit/s", Arrays.copyOf(formatArgs, 1));
         builder.append(bitrateText).append(',').append("delay:");
         return builder.append(this.state != null ? Long.valueOf(this.state.netWorkDelayUDP) : null)
                 .append("ms,codec:").append(this.reporter.codec).toString();
      }

      public NetStatePresenter(String json, WLRtcReporter reporter) {
         this.reporter = reporter;
         this.state = GsonUtils.parseObject(json, WLStateData.class);
      }

      public final JSONObject toJson() {
         JSONObject object = new JSONObject();
         // With no state the object stays empty, and StatReportTask still appends it to the batch.
         if (this.state != null) {
            try {
               long now = System.currentTimeMillis();
               long delay = this.state.netWorkDelayUDP;
               int fps = this.state.fps;
               double lossRate = this.state.packetLossRate;
               long decodeTime = this.state.decodecTime;
               long millisPerSecond = 1000;
               object.put("create_time", now / millisPerSecond);
               object.put("latency", delay);
               object.put("fps_received", fps);
               // Decoded and displayed frame rates are written only when not negative, so records
               // may lack these keys.
               if (this.state.decodeFps >= 0) {
                  object.put("fps_decoded", this.state.decodeFps);
               }

               if (this.state.renderFps >= 0) {
                  object.put("fps_displayed", this.state.renderFps);
               }

               object.put("navtive_network", GamingUtil.getDeviceId());
               object.put("bitrate", this.state.getMBps());
               object.put("d_bitrate", DownloadSpeedCalculator.calcDownloadSpeed(this.reporter));
               object.put("region", this.reporter.playInfo.region);
               object.put("decode_ms", decodeTime);
               object.put("packet_loss", lossRate);
               object.put("quality", this.reporter.qualityLabel);
               object.put("navtive_decoder", "wl-" + this.reporter.playInfo.sessionId);
               object.put("user_id", this.reporter.playInfo.userId);
               object.put("game_code", this.reporter.playInfo.gameCode);
               object.put("play_id", this.reporter.playInfo.playId);
               object.put("platform", "android-mobile-apk");
               // Whole seconds by integer division: 125,400 ms since startTime gives 125.
               object.put("play_time", (now - this.reporter.startTime) / millisPerSecond);
               object.put("rtc_session", "wl_" + ServiceLocator.getService(ObreVoPlugin.class).getSdkVersion());
               boolean highFps;
               if (Intrinsics.areEqual("pc", "pc")) {
                  highFps = GamingUtil.isHighFpsEnabled(CGApp.appContext());
               } else {
                  highFps = GamingUtil.isHighFpsEnabledMobile(CGApp.appContext());
               }

               // 60 only when high frame rate is enabled and the config flag allows it, otherwise
               // 30.
               object.put("target_fps", highFps && MiniV1Config.INSTANCE.isHfrAdEnabled() ? 60 : 30);
               CGApp.appContext();
               object.put("app_ver", AppInfo.getVersionName());
            } catch (Exception e) {
               // Keep whatever was collected before the failure.
            }
         }

         return object;
      }
   }

   /**
    * Fields are final, so changing any session detail means assigning a new PlayInfo to the
    * reporter.
    */
   public static final class PlayInfo {
      public final String sessionId;
      public final String region;
      public final String gameCode;
      public final String userId;
      public final String playId;
      public final String serverName;

      public PlayInfo(String sessionId, String region, String gameCode, String userId, String playId, String serverName) {
         this.sessionId = sessionId;
         this.region = region;
         this.gameCode = gameCode;
         this.userId = userId;
         this.playId = playId;
         this.serverName = serverName;
      }
   }
}
