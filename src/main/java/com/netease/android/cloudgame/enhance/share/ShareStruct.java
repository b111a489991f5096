package com.netease.android.cloudgame.enhance.share;

import androidx.annotation.NonNull;

/** Types of a share: its result and the listener told of it. */
public final class ShareStruct {
    private ShareStruct() {
    }

    /** The outcome of one share: status "OK", "cancel" or another failure word. */
    public static class ShareResult {
        public String channel;
        public String status;
        public String error;

        public ShareResult(String channel, String status, String error) {
            this.channel = channel;
            this.status = status;
            this.error = error;
        }

        @Override
        public String toString() {
            return "ShareResult{channel=" + channel + ", status=" + status + ", error=" + error + "}";
        }
    }

    public interface ShareListener {
        void onResult(ShareResult result);

        /** A raw result text from the share channel. */
        void onEvent(@NonNull String result);
    }

    /** Told of a file a share needs: the File on success, or a code and message. */
    public interface ResultCallback {
        void onSuccess(Object result);

        void onFail(int code, String msg);
    }
}
