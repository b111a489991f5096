/*
 * When a token response succeeds, starts uploading this handler's file to the "cg-image" uploader
 * with that token. The PhotoUploadCallback it creates reads the fragment and the file path back
 * from this handler.
 */
package app.faq.ui;

import com.netease.android.cloudgame.gaming.faq.CreateFaqFragment;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.upload.UploadManager;
import app.plugin.api.data.HttpResponse;

public final class UploadTokenHandler<T> implements SimpleHttp.SuccessListener {
    public final CreateFaqFragment fragment;
    public final String filePath;

    public UploadTokenHandler(CreateFaqFragment createFaqFragment, String str) {
        this.fragment = createFaqFragment;
        this.filePath = str;
    }

    @Override // com.netease.android.cloudgame.network.SimpleHttp.SuccessListener
    public void onSuccess(Object obj) {
        HttpResponse httpResponse = (HttpResponse) obj;
        if (httpResponse == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe("it");
            throw null;
        }
        String token = httpResponse.data;
        // A null token starts no upload and changes no picture state.
        if (token != null) {
            UploadManager.INSTANCE.getUploader("cg-image", false).upload(this.filePath, token, new PhotoUploadCallback(this));
        }
    }
}
