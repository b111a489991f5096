package app.cloud.game.lib.plugin.gaming.service;

import app.gaming.notify.QuitPrompt;

import com.netease.android.cloudgame.gaming.R;

/**
 * Whether a game session is running, and the ending of one whose user was signed in elsewhere.
 */
public final class GamingSession {
    public static final GamingSession INSTANCE = new GamingSession();

    public volatile boolean active = true;

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Ends the session: a prompt whose button closes the game screen. */
    public void handleKick() {
        active = false;
        new QuitPrompt.QuitOptions(R.string.gaming_quit_reason_kicked, QuitPrompt.QuitOptions::finishHostActivity).enqueue();
    }
}
