/*
 * Click listener that asks the payment service to request an order for the captured game's code,
 * then runs the supplied action.
 */
package app.gaming.launch;

import android.view.View;

import com.netease.android.cloud.push.data.DataGamesPlaying;

import app.plugin.ServiceLocator;
import ui.contract.PaymentContract;

public final class OnGameClickListener implements View.OnClickListener {
    public final DataGamesPlaying playing;
    public final kotlin.jvm.functions.Function0 action;

    public OnGameClickListener(DataGamesPlaying dataGamesPlaying, kotlin.jvm.functions.Function0 function0) {
        this.playing = dataGamesPlaying;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        // The order request is issued before the action runs, with both extra arguments null.
        ServiceLocator.getService(PaymentContract.class).requestOrder(this.playing.gameCode, null, null);
        this.action.invoke();
    }
}
