package com.netease.android.cloudgame.gaming.view.notify;

/**
 * Events for the in-game notice overlay, posted on the event bus by the menu.
 */
public final class NotifyDialogView {
    private NotifyDialogView() {
    }

    /**
     * Asks the overlay to show (true) or hide the network state panel.
     */
    public static final class ShowNetworkEvent extends NetStateEvent {
        public final boolean show;

        public ShowNetworkEvent(boolean show) {
            super(show);
            this.show = show;
        }
    }

    /**
     * The net-state switch in the menu changed to open (true) or closed.
     */
    public static class NetStateEvent {
        public final boolean open;

        public NetStateEvent(boolean open) {
            this.open = open;
        }
    }
}
