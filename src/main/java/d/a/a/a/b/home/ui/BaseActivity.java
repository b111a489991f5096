package d.a.a.a.b.home.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.libapp.R;

import ui.base.fragment.BaseMiniFragment;
import ui.contract.ScreenAdapter;

/**
 * Base of the entry screens and of every screen that hosts a game fragment. The content starts as
 * one fragment container (base_fragment_layout_id); the fragment in it gets the key, touch, back
 * and result hooks of BaseMiniFragment.
 */
public class BaseActivity extends AppCompatActivity {

    /** Picture-in-picture handling; null when the screen has none. */
    public ScreenAdapter screenAdapter;
    public boolean hasFocus;
    /** The fragment container, until a subclass sets a content view of its own. */
    public FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new FrameLayout(this);
        contentLayout.setId(R.id.base_fragment_layout_id);
        setContentView(contentLayout);
    }

    /** Replaces the fragment in the container. */
    public void showFragment(Fragment fragment) {
        Fragment current = currentFragment();
        if (current instanceof BaseMiniFragment) {
            ((BaseMiniFragment) current).onHide();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.base_fragment_layout_id, fragment)
                .commitAllowingStateLoss();
    }

    public Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.base_fragment_layout_id);
    }

    private BaseMiniFragment currentMiniFragment() {
        Fragment fragment = currentFragment();
        return fragment instanceof BaseMiniFragment ? (BaseMiniFragment) fragment : null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseMiniFragment fragment = currentMiniFragment();
        if (fragment != null && fragment.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        BaseMiniFragment fragment = currentMiniFragment();
        if (fragment != null && fragment.handleTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        BaseMiniFragment fragment = currentMiniFragment();
        if (fragment != null && fragment.interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseMiniFragment fragment = currentMiniFragment();
        if (fragment != null) {
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseMiniFragment fragment = currentMiniFragment();
        if (fragment != null) {
            fragment.onShow();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        BaseMiniFragment fragment = currentMiniFragment();
        if (fragment != null) {
            fragment.onHide();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (screenAdapter != null) {
            screenAdapter.applyScreenConfig(this, isInPictureInPictureMode, newConfig);
        }
    }

    @Override
    public void finish() {
        // A screen that went to picture-in-picture ends its whole task instead.
        if (screenAdapter != null && screenAdapter.isFullScreen(this)) {
            return;
        }
        super.finish();
    }
}
