package com.netease.android.cloudgame.plugin.export.interfaces;

import android.app.Activity;
import android.content.Intent;

/** The "image" plug-in's picker: opens it for a result delivered to the activity. */
public interface IViewImageService {
    void startForResult(Activity activity, Intent intent, int requestCode);
}
