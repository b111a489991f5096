package app.cloud.game.core.gaming.status;

import app.plugin.ServiceHost;

/** The gaming plugin's queue service key; the queue state itself is in GamePlayingService. */
public class QueueService implements ServiceHost.Registered {
    @Override
    public void onRegistered() {
    }
}
