/*
 * Failure handler for the upload-token request: it logs the code and message, then marks a picture
 * as failed with state 3 at 0%.
 */
package app.faq.ui;

import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;
import com.netease.android.cloudgame.network.SimpleHttp;

import gaming.faq.adapter.PictureAdapter;
import app.util.StringUtils2;

public final class TokenErrorCallback implements SimpleHttp.FailListener {
    public final CreateFaqFragment fragment;

    public TokenErrorCallback(CreateFaqFragment createFaqFragment) {
        this.fragment = createFaqFragment;
    }

    @Override // com.netease.android.cloudgame.network.SimpleHttp.FailListener
    public final void onFail(int code, String errMsg) {
        StringUtils2.concatAndLog("get upload token fail, code ", code, ", errMsg ", errMsg, "CreateFaqFragment");
        CreateFaqFragment createFaqFragment = this.fragment;
        PictureAdapter pictureAdapter = createFaqFragment.pictureAdapter;
        if (pictureAdapter == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
        // The failed picture is taken to be the last one added; for example, with pictureCount 3
        // the picture at index 2 is marked.
        pictureAdapter.updateProgress(createFaqFragment.pictureCount - 1, 0, 3);
    }
}
