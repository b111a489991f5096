package com.netease.android.cloudgame.gaming.core.event;

import android.content.Intent;

/**
 * Posted on the event bus before a game screen is started as an activity. A host that shows the
 * game as a fragment instead (HomeActivity) sets handled; otherwise the poster starts mIntent.
 * tag is a router path of the game fragment, or null to pick it by the intent's component.
 */
public final class StartGameEvent {
    public final Intent mIntent;
    public final String tag;
    public boolean handled;

    public StartGameEvent(Intent intent, String tag) {
        this.mIntent = intent;
        this.tag = tag;
    }
}
