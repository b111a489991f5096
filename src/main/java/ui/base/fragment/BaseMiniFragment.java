/*
 * Gives fragments a typed link to their host BaseActivity and a set of hooks a subclass can
 * override. onAttach checks the host type and stores it, getMiniActivity hands it back, and
 * onDestroyView passes control to releaseResources so subclasses free view-bound state there.
 * getMiniActivity throws if onAttach has not yet stored a host. The boolean hooks return false by
 * default, so a fragment that doesn't override them claims no key, touch or back event.
 */
package ui.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import d.a.a.a.b.home.ui.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fragment base that must be hosted by a BaseActivity. The hook methods below do nothing until
 * a subclass overrides them.
 */
public class BaseMiniFragment extends Fragment {
    public BaseActivity miniActivity;

    @Override
    public void onAttach(Context context) {
        // A null context throws at once, before the superclass sees it.
        if (context == null) {
            Intrinsics.throwNpe("context");
            throw null;
        }
        super.onAttach(context);
        // Runs after super.onAttach, so the host type is checked only once the base attach has
        // run; any Activity that is not a BaseActivity throws.
        if (!(context instanceof BaseActivity)) {
            throw new IllegalAccessError("only call this at BaseMiniActivity's fragment");
        }
        this.miniActivity = (BaseActivity) context;
    }

    public String getPageName() {
        return "";
    }

    public final BaseActivity getMiniActivity() {
        BaseActivity baseMiniActivity = this.miniActivity;
        if (baseMiniActivity != null) {
            return baseMiniActivity;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mAc");
        throw null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public boolean interceptBackPress() {
        return false;
    }

    public void onHide() {
    }

    public void onShow() {
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super, so releaseResources runs each time the view is torn down, which can
        // happen more than once for the same fragment instance.
        releaseResources();
    }

    public void releaseResources() {
    }
}
