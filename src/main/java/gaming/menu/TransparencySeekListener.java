/*
 * Handles the seek bar for on-screen key transparency. During a drag, each progress change posts a
 * JoyPadAlpha event, converted by CommonSettingResponse.progress2Alpha, so the overlay updates
 * live. On release it posts the final value again, stores the progress in the quality monitor's
 * keyTransparency and saves it under "pc_key_transparency".
 */
package gaming.menu;

import android.content.Context;
import android.widget.SeekBar;

import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.pc.input.InputView;
import com.netease.android.cloudgame.pc.view.menu.MenuSeekBarView;

import app.gaming.netstats.GamingContext;
import app.gaming.netstats.FpsSupport;
import app.event.EventBus2;
import app.event.EventBusHolder;

import gaming.util.GamingUtil;

public class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {
  public TransparencySeekListener(MenuSeekBarView owner) {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    ((EventBus2) EventBusHolder.instance).post(
      new InputView.JoyPadAlpha(CommonSettingResponse.progress2Alpha(i))
    );
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    Context context = seekBar.getContext();
    // Without a context there is no runtime to save into, so nothing is stored; the alpha posted
    // during the drag still applies.
    if (context == null) {
      return;
    }
    GamingContext runtime = GamingUtil.getRuntime(context);
    ((EventBus2) EventBusHolder.instance).post(
      new InputView.JoyPadAlpha(CommonSettingResponse.progress2Alpha(seekBar.getProgress()))
    );
    FpsSupport monitor = runtime.getQualityMonitor();
    int progress = seekBar.getProgress();
    // Reposting on release uses getProgress, so the overlay matches the value saved here; the raw
    // progress, not the converted alpha, is what gets stored and saved.
    monitor.settings.keyTransparency = progress;
    monitor.saveSetting(runtime, "pc_key_transparency", progress);
  }
}
