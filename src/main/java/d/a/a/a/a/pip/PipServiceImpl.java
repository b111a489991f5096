/*
 * Implements picture-in-picture for the game screen as the ScreenAdapter that a BaseActivity
 * holds. The static helpers find that adapter from any view and forward to it. isInsideArea checks
 * device support and the app-op permission, offering a settings dialog when it is denied, and then
 * enterPipMode computes an aspect ratio and asks the system to shrink the activity.
 * applyScreenConfig takes the new state in its isFullScreen flag: while hostEnabled is false it
 * finishes the activity, otherwise it hides or restores the views layered above the video renderer
 * in the MobileFragment's root view. State shared across calls lives in hostEnabled and inPipMode.
 */
package d.a.a.a.a.pip;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;

import app.gaming.notify.InputStateEvent;
import gaming.mobile.MobileFragment;
import d.a.a.a.b.home.ui.BaseActivity;
import ui.popup.config.PopupConfig;
import ui.contract.ScreenAdapter;
import app.ui.dialog.DialogBuilder;
import app.context.AppContextHolder;
import app.event.EventBusImpl;
import app.event.EventBusHolder;
import app.log.Logger;
import gaming.util.GamingUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.webrtcncg.SurfaceViewRenderer;

public class PipServiceImpl implements ScreenAdapter {

    /**
     * Looks up the hosting BaseActivity's adapter and delegates to isInsideArea, which may show a
     * permission dialog or enter picture-in-picture; returns false when the view's activity is not
     * a BaseActivity or has no adapter.
     */
    public static boolean enterPipFromView(View view, @Nullable Point point) {
        Activity activity = GamingUtil.getViewActivity(view);
        ScreenAdapter screenAdapter = activity instanceof BaseActivity ? ((BaseActivity) activity).screenAdapter : null;
        return screenAdapter != null && screenAdapter.isInsideArea(view, point);
    }

    /**
     * Uses the same adapter lookup as enterPipFromView but only asks whether the device offers
     * picture-in-picture; returns false when no adapter is found.
     */
    public static boolean isPipSupported(View view) {
        Activity activity = GamingUtil.getViewActivity(view);
        ScreenAdapter screenAdapter = activity instanceof BaseActivity ? ((BaseActivity) activity).screenAdapter : null;
        return screenAdapter != null && screenAdapter.isSupport();
    }

    /**
     * Lets the activity that hosts the view keep running in picture-in-picture: its adapter, when
     * it is a PipServiceImpl, is switched to floating mode. Otherwise nothing happens.
     */
    public static void setupPipView(View view) {
        Activity activity = GamingUtil.getViewActivity(view);
        ScreenAdapter screenAdapter = activity instanceof BaseActivity ? ((BaseActivity) activity).screenAdapter : null;
        if (screenAdapter instanceof PipServiceImpl) {
            screenAdapter.setFloating(true);
        }
    }

    /**
     * When false, applyScreenConfig finishes the activity instead of adjusting its views; only
     * setFloating changes it, and setupPipView turns it on.
     */
    public boolean hostEnabled = false;
    /**
     * Raised by enterPipMode just before the system request and read by isFullScreen and
     * isNotchScreen; nothing in this class sets it back to false.
     */
    public boolean inPipMode = false;

    @Override
    public void applyScreenConfig(@NonNull Activity activity, boolean isFullScreen, @Nullable Configuration newConfig) {
        // The isFullScreen argument is logged as the picture-in-picture state and is later passed
        // straight to the renderer's setPictureInPicture.
        Logger.info("PipServiceImpl", "onPictureInPictureModeChanged, isInPictureInPictureMode: "+ isFullScreen);
        // Before finish(), the fragment controller's noteStateNotSaved is invoked so its fragment
        // manager no longer treats state as saved; any reflection failure is only logged and
        // finish() still runs.
        if (!hostEnabled) {
            try {
                // walk up to FragmentActivity to reach its mFragments controller
                Class clazz = activity.getClass();
                // If FragmentActivity is not an ancestor, clazz ends as null, getDeclaredField
                // then throws, and the catch below logs it.
                while (clazz != null && clazz != FragmentActivity.class) {
                    if (clazz != null) {
                        clazz = clazz.getSuperclass();
                    }
                }
                Field field = clazz.getDeclaredField("mFragments");
                field.setAccessible(true);
                Object tFragment = field.get(activity);
                if (tFragment != null) {
                    // getMethod resolves a public no-argument method on the controller's runtime
                    // class; if it is absent, the NoSuchMethodException lands in the catch.
                    Method noteStateNotSavedMethod = tFragment.getClass().getMethod("noteStateNotSaved");
                    noteStateNotSavedMethod.setAccessible(true);
                    noteStateNotSavedMethod.invoke(tFragment);
                }
            } catch (Exception exception) {
                Logger.error("PipServiceImpl", "resetFragmentState error, "+ exception);
            }
            // Runs whether or not the reflection succeeded, and the method returns without
            // touching any views.
            activity.finish();
            return;
        }
        // The cast is unchecked, so once hostEnabled is true the activity must be an
        // AppCompatActivity; anything other than a MobileFragment in the base container is
        // ignored.
        Fragment fragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
        if (fragment instanceof MobileFragment) {
            View fragmentView = fragment.getView();
            // A missing fragment view or root view ends the update without changes.
            if (fragmentView == null) return;
            ViewGroup rootView = fragmentView.findViewById(R.id.root_view);
            if (rootView == null) return;
            // When leaving the full-screen state, an InputStateEvent.State(false) is posted on the
            // main handler 200 ms later rather than immediately.
            if (!isFullScreen) {
                CGApp.INSTANCE.getMainHandler().postDelayed(() -> {
                    ((EventBusImpl) EventBusHolder.bus).post(new InputStateEvent.State(false));
                }, 200);
            }
            // Child 0 of the root view is treated as the video renderer; only that slot is
            // switched, and the loops below never hide it because they start at index 1.
            if (rootView.getChildAt(0) instanceof SurfaceViewRenderer) {
                SurfaceViewRenderer videoRender = (SurfaceViewRenderer) rootView.getChildAt(0);
                videoRender.setPictureInPicture(isFullScreen);
                Logger.info("PipServiceImpl", "SurfaceViewRenderer getVisibility: "+ videoRender.getVisibility());

            }
            // Resolved from the root view, separately from the activity argument, and used only
            // for the window background change.
            Activity rootActivity = GamingUtil.getViewActivity(rootView);
            // Entering: two PopupConfig events with empty text are posted, then every child above
            // the renderer is hidden.
            if (isFullScreen) {
                ((EventBusImpl) EventBusHolder.bus).post(new PopupConfig("", Integer.MAX_VALUE, "", false));
                ((EventBusImpl) EventBusHolder.bus).post(new PopupConfig("", 5000, "", false));
                // Index 0 is skipped so the renderer stays visible; another SurfaceViewRenderer at
                // a higher index is logged and hidden like any other child. Example: with four
                // children, indices 1, 2 and 3 become GONE.
                for (int i = 1; i < rootView.getChildCount(); i += 1) {
                    View childView = rootView.getChildAt(i);
                    if (childView instanceof SurfaceViewRenderer) {
                        Logger.info("PipServiceImpl", "have SurfaceViewRenderer, " + i);
                    }
                    if (childView != null) {
                        childView.setVisibility(View.GONE);
                    }
                }
                if (rootActivity != null) {
                    // Only on devices whose Build.MODEL contains this string does the window
                    // background become the transparent drawable; the else branch leaves the
                    // background as it is.
                    if (Build.MODEL.contains("JNY-AL10")){
                        rootActivity.getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
                    }
                }
            } else {
                // Sets every child from index 1 up to VISIBLE, including any that were already
                // hidden before entering, since no earlier visibility is remembered.
                for (int i = 1; i < rootView.getChildCount(); i += 1) {
                    View childView = rootView.getChildAt(i);
                    if (childView != null) {
                        childView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Starts picture-in-picture: returns false without a hosting activity or device support, shows
     * a permission dialog and returns false when the app op is not allowed, and otherwise returns
     * enterPipMode's result.
     */
    @Override
    public boolean isInsideArea(@NonNull View view, @Nullable Point point) {
        Activity activity = GamingUtil.getViewActivity(view);
        if (activity == null || !isSupport()) return false;

        // The dialog message is formatted with the app's label; showing, confirming and cancelling
        // each report an analytics event, and confirming opens the picture-in-picture settings for
        // this package.
        if (!hasPipPermission(activity)) {
            ((ReporterImpl) AppContextHolder.getReporter()).report("mini_smallplay_pop");
            DialogBuilder dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.message = CGApp.INSTANCE.getAppResources().getString(R.string.gaming_pip_permission, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
            dialogBuilder.setPositiveButton(R.string.gaming_go_setting, (v) -> {
                openPipSettings(activity);
                ((ReporterImpl) AppContextHolder.getReporter()).report("mini_smallplay_confirm");
            });
            dialogBuilder.setNegativeButton(R.string.gaming_quit_cancel, (v) -> {
                ((ReporterImpl) AppContextHolder.getReporter()).report("mini_smallplay_cancel");
            });
            // Returns false right after showing the dialog, so granting the permission does not
            // enter picture-in-picture by itself; the caller has to try again.
            dialogBuilder.show();
            return false;
        }

        // Any Throwable from the request, such as the IllegalArgumentException Android raises for
        // an aspect ratio outside its allowed range, is logged and turned into false.
        try {
            return enterPipMode(activity, point);
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
            return false;
        }
    }

    /**
     * Finishes and removes the whole task when this activity is the task root and
     * picture-in-picture was requested earlier, returning true; otherwise does nothing and returns
     * false.
     */
    @Override
    public boolean isFullScreen(@NonNull Activity activity) {
        if (activity.isTaskRoot() && inPipMode) {
            activity.finishAndRemoveTask();
            return true;
        }
        return false;
    }

    /**
     * True only while inPipMode is raised and the system reports the activity as currently in
     * picture-in-picture, which needs API 24.
     */
    @Override
    public boolean isNotchScreen(@NonNull Activity activity) {
        return inPipMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode();
    }

    /**
     * The only writer of hostEnabled; setupPipView passes true.
     */
    @Override
    public void setFloating(boolean isFloating) {
        hostEnabled = isFloating;
    }

    /**
     * Tries the per-app picture-in-picture settings screen, then the general settings screen, and
     * finally shows a toast, logging each failure; NEW_TASK lets the screens start from a non-task
     * context. A null activity does nothing.
     */
    public final void openPipSettings(Activity activity) {
        if (activity == null) return;
        try {
            Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);

            try {
                Intent intent2 = new Intent("android.settings.SETTINGS");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent2);
            } catch (Throwable throwable2) {
                GamingUtil.showToastRes(R.string.common_go_setting);
                Logger.logThrowable(throwable2);
            }
        }
    }

    /**
     * False below API 24 or without an AppOpsManager, and true on API 24 and 25 without any check.
     * API 29 and up use unsafeCheckOpNoThrow, 26 to 28 use checkOpNoThrow; only MODE_ALLOWED
     * counts, so MODE_IGNORED gives false. Example: on API 27 the checkOpNoThrow branch decides.
     * Via isInsideArea only API 26 and up arrive here, because isSupport rejects older versions
     * first.
     */
    public final boolean hasPipPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        AppOpsManager appOpsManager = (AppOpsManager)activity.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } else {
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
    }

    /**
     * Requires API 26 and the system picture-in-picture feature, checked through the application
     * context; any exception counts as unsupported.
     */
    @Override
    public boolean isSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            return CGApp.INSTANCE.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Switches the renderer in child 0 into picture-in-picture before the request, then enters
     * with an aspect ratio taken from the point, or from a fallback when the point is null or has
     * a zero coordinate.
     */
    public final boolean enterPipMode(@NonNull Activity activity, Point point) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        ViewGroup viewGroup = null;
        if (activity instanceof AppCompatActivity) {
            Fragment fragment = ((AppCompatActivity)activity).getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
            if (fragment instanceof MobileFragment) {
                View view = fragment.getView();
                viewGroup = view == null ? null : (ViewGroup) view.findViewById(R.id.root_view);
            }
        }
        if (viewGroup != null && viewGroup.getChildAt(0) instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) viewGroup.getChildAt(0)).setPictureInPicture(true);
        }
        // Fallback is 16:9 in landscape and 9:16 in portrait, replaced by the root view's size
        // when both sides are non-zero. Example: a 2340 by 1080 root view gives Rational(2340,
        // 1080), which is 13:6. A passed point such as (4, 3) is used as given.
        if (point == null || point.x == 0 || point.y == 0) {
            int x = 16;
            int y = 9;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                x = 9;
                y = 16;
            }
            if (viewGroup != null) {
                if (viewGroup.getWidth() != 0 && viewGroup.getHeight() != 0) {
                    x = viewGroup.getWidth();
                    y = viewGroup.getHeight();
                }
            }
            point = new Point(x, y);
        }

        // Set before the system call, so it is raised whether or not entry succeeds.
        inPipMode = true;
        // API 26 and up pass the ratio in PictureInPictureParams and return the system's answer;
        // API 24 and 25 use the parameterless call, which ignores the point, and report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(point.x, point.y)).build());
        } else {
            activity.enterPictureInPictureMode();
            return true;
        }
    }
}
