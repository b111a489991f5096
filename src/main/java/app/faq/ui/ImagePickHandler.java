/*
 * Once the feature controller is ready, opens the system image picker if the controller reports it
 * is running, and otherwise shows the no-permission toast.
 */
package app.faq.ui;

import android.content.Intent;
import android.provider.MediaStore;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;

import gaming.util.GamingUtil;
import ui.contract.ControllerReadyCallback;
import ui.contract.FeatureController;

public final class ImagePickHandler implements ControllerReadyCallback {
    public final CreateFaqFragment fragment;

    public ImagePickHandler(CreateFaqFragment createFaqFragment) {
        this.fragment = createFaqFragment;
    }

    @Override // ui.contract.ControllerReadyCallback
    public void onControllerReady(FeatureController featureController) {
        if (featureController == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("requester");
            throw null;
        }
        if (featureController.isRunning()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.PICK");
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The picked image comes back to the fragment's onActivityResult with request code 1.
            this.fragment.startActivityForResult(intent, 1);
            return;
        }
        GamingUtil.showToast(R.string.common_read_image_no_permission);
    }
}
