/*
 * Applies mouse sensitivity when the user lets go of the seek bar, and ignores progress changes
 * during the drag. On release it writes the progress into the runtime quality monitor's settings
 * and saves it under "pc_mouse_sensitivity". It then copies the value to
 * DimensionUtils.mouseSensitivity.
 */
package gaming.menu;

import android.content.Context;
import android.widget.SeekBar;

import com.netease.android.cloudgame.pc.view.menu.MenuSeekBarView;

import gaming.mobile.util.DimensionUtils;
import app.gaming.netstats.GamingContext;
import app.gaming.netstats.FpsSupport;

import gaming.util.GamingUtil;

public class MouseSensitivitySeekListener implements SeekBar.OnSeekBarChangeListener {
  public MouseSensitivitySeekListener(MenuSeekBarView owner) {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    Context context = seekBar.getContext();
    // Without a context no runtime can be looked up, so the release is ignored.
    if (context == null) {
      return;
    }
    GamingContext runtime = GamingUtil.getRuntime(context);
    int mouseSens = seekBar.getProgress();
    FpsSupport monitor = runtime.getQualityMonitor();
    monitor.settings.setMouseSensitivity(mouseSens);
    // The saved value and the global value are read back through getMouseSensitivity, not taken
    // from the raw progress, so both match what the settings object holds.
    monitor.saveSetting(runtime, "pc_mouse_sensitivity", monitor.settings.getMouseSensitivity());
    DimensionUtils.mouseSensitivity = monitor.settings.getMouseSensitivity();
  }
}
