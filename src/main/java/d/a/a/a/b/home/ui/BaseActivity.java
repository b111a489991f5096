package d.a.a.a.b.home.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.android.cloudgame.libapp.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import ui.base.fragment.BaseMiniFragment;
import ui.contract.ScreenAdapter;

/**
 * Base of the entry screens and of every screen that hosts a game fragment. The content starts as
 * one fragment container (base_fragment_layout_id); the page shown there gets the key, touch, back
 * and result hooks of BaseMiniFragment, also while a page added over it (the FAQ) shows: the game
 * pages post back as an event that the FAQ takes.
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

    /**
     * Replaces the page in the container, tagged with its page name. The back stack holds the page
     * alone (the one before is removed, as by a replace), so a FAQ added over it pops back to it.
     */
    public void showFragment(Fragment fragment) {
        BaseMiniFragment current = currentMiniFragment();
        if (current != null) {
            current.onHide();
        }
        FragmentManager manager = getSupportFragmentManager();
        ExtFunctionsKt.popBackStackTo(manager, null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Reordered with the pop, the new page is in place before the old one's views go (a game
        // page's views look for a running game as they leave).
        manager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.base_fragment_layout_id, fragment,
                        fragment instanceof BaseMiniFragment ? ((BaseMiniFragment) fragment).getPageName() : null)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** The page shown by showFragment: the first fragment in the container (a FAQ is added over it). */
    private Fragment page() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.base_fragment_layout_id) {
                return fragment;
            }
        }
        return null;
    }

    private BaseMiniFragment currentMiniFragment() {
        Fragment page = page();
        return page instanceof BaseMiniFragment ? (BaseMiniFragment) page : null;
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

    /** A page that does not take the back leaves the screen; its back stack is not popped here. */
    @Override
    public void onBackPressed() {
        Fragment page = page();
        if (page == null) {
            super.onBackPressed();
        } else if (!(page instanceof BaseMiniFragment) || !((BaseMiniFragment) page).interceptBackPress()) {
            finish();
        }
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
