/*
 * Keeps one MobileMenuHandler2 for the view's whole lifetime and wires it up on each attach. Every
 * attach registers it on the event bus and adds its operations handler as a network listener. Only
 * the first attach, while menuView is still null, inflates and builds the views. Later attaches
 * only re-add the download listener and refresh the floating ball, so attach and detach must stay
 * paired.
 */
package app.gaming.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;

import app.event.EventBusHolder;
import app.event.EventBusImpl;
import app.log.Logger;
import app.network.NetworkMonitor2;
import app.ui.CountdownTimer;

/**
 * Host view of the mobile in-game menu. The first attach inflates the menu over the game and builds
 * its three handlers: the controller (MobileMenuHandler2, on the bus), the tabs and account
 * (MobileMenuHandler) and the operations (MobileMenuHandler3). The menu starts hidden behind the
 * floating ball; detach takes the handlers off the bus and the download and network listeners.
 */
public final class MobileMenuView extends FrameLayout {

    @NonNull
    public final MobileMenuHandler2 menuHandler;

    public MobileMenuView(Context context) {
        this(context, null);
    }

    public MobileMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        menuHandler = new MobileMenuHandler2(this, context);
        // Starts from an empty state (zero, all flags false, null user info). The first attach
        // reads state.userInfo, so user info placed on the state before then is shown at once.
        menuHandler.state = new MobileMenuHandler2.MenuState((byte) 0, false, false, false, false, false, 0, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MobileMenuHandler2 handler = menuHandler;
        Logger.info("MobileMenuHandler", "onAttachedToWindow");
        ((EventBusImpl) EventBusHolder.bus).register(handler);
        // menuView is set inside this branch, so the views are built once and re-attaches take the
        // else path.
        if (handler.menuView == null) {
            // Inflated without attaching so this view supplies the layout params, then added by
            // hand.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gaming_mobile_view_menu, this, false);
            addView(view);
            handler.menuView = view;
            handler.qualityView = (MobileMenuQualityView) view.findViewById(R.id.gaming_mobile_view_menu_quality);
            // The layout may lack the quality view, so it is wired only when found.
            if (handler.qualityView != null) {
                handler.qualityView.setHandle(handler);
            }
            // The indicator and operations handlers get the same session, state and floating
            // handler, so both see one menu state.
            handler.indicatorView = new MobileMenuHandler(view, this, handler.gameSession, handler.state, handler, handler.floatingHandler);
            handler.indicatorView.bindView(true, view);
            if (handler.indicatorView.menuBackground != null) {
                // A tap on the menu background goes to the controller's onOutsideClick.
                handler.indicatorView.menuBackground.setOnClickListener(handler::onOutsideClick);
            }
            MobileMenuHandler3 operations = new MobileMenuHandler3(view, this, handler.gameSession, handler.state, handler, handler.floatingHandler);
            handler.eventListener = operations;
            operations.fpsTimer = new CountdownTimer();
            // The timer and its listener exist before bindViews, and detach later cancels this
            // timer's pending tick.
            operations.fpsTimer.listener = new CountdownListener(operations);
            operations.bindViews(view);
            // The download listener is added before init runs.
            operations.downloadManager.addListener(operations);
            // Only a shown download entry has a download to prepare.
            if (operations.downloadLayout.getVisibility() != View.GONE) {
                operations.downloadManager.init(getContext(), operations.downloadData);
            }
            if (handler.state.userInfo != null) {
                handler.indicatorView.showUserInfo(handler.state.userInfo);
            }
            handler.setMenuVisible(View.GONE);
        } else {
            // The views already exist, so only the download listener that detach removed is added
            // back.
            handler.eventListener.downloadManager.addListener(handler.eventListener);
            handler.refreshFloatingBall(false);
        }
        // This runs on both paths and pairs with removeListener in onDetachedFromWindow.
        NetworkMonitor2.INSTANCE.addListener(handler.eventListener);
    }

    @Override
    public void onDetachedFromWindow() {
        MobileMenuHandler2 handler = menuHandler;
        ((EventBusImpl) EventBusHolder.bus).unregister(handler);
        MobileMenuHandler3 operations = handler.eventListener;
        // eventListener is set only by a first attach, so a detach with no built handlers skips
        // this cleanup.
        if (operations != null) {
            NetworkMonitor2.INSTANCE.removeListener(operations);
            operations.downloadManager.removeListener(operations);
            // Removing the pending tick stops the fps timer from firing after the view leaves the
            // window.
            operations.fpsTimer.handler.removeCallbacks(operations.fpsTimer.tickRunnable);
        }
        if (handler.rtcReporter != null) {
            handler.rtcReporter.removeObserver(handler.indicatorView);
        }
        // The floating ball is hidden before super finishes the detach.
        handler.floatingHandler.hide();
        super.onDetachedFromWindow();
    }
}
