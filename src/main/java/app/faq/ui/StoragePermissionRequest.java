/*
 * Shows a dialog explaining why storage permission is needed, over the create form's activity, and
 * reports the user's answer to the given callback. Confirm passes Boolean.TRUE; the other button
 * shows the no-permission toast and then cancels with null.
 */
package app.faq.ui;

import androidx.fragment.app.FragmentActivity;

import android.view.View;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;

import app.core.dialog.PermissionDialogs;
import app.util.ActionCallback;
import gaming.util.GamingUtil;
import ui.contract.LoadCallback;

public final class StoragePermissionRequest implements LoadCallback {
    public final CreateFaqFragment fragment;

    public StoragePermissionRequest(CreateFaqFragment createFaqFragment) {
        this.fragment = createFaqFragment;
    }

    @Override // ui.contract.LoadCallback
    public void onLoaded(ActionCallback actionCallback) {
        PermissionDialogs permissionDialogs = PermissionDialogs.INSTANCE;
        // requireActivity throws if the fragment is not attached to an activity, so the dialog
        // needs a live form.
        FragmentActivity fragmentActivityRequireActivity = this.fragment.requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fragmentActivityRequireActivity, "requireActivity()");
        permissionDialogs.showRequestDialog(fragmentActivityRequireActivity, R.string.common_permission_storage_title, R.string.common_permission_storage_request_tip, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                // Both button listeners capture actionCallback, so exactly one of onConfirm or
                // onCancel runs per button press.
                actionCallback.onConfirm(Boolean.TRUE);
            }
        }, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                GamingUtil.showToast(R.string.common_read_image_no_permission);
                actionCallback.onCancel(null);
            }
        }).show();
    }
}
