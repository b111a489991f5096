/*
 * Requests queue info and, when the user holds queue privileges, posts a popup on the event bus
 * describing them; request failures are only logged. onQueueInfo builds the text from three parts:
 * the privilege count, the duration formatted as a time count, and the expiry formatted as a
 * China-locale date-time. Any exception while building or posting is logged, and no popup is
 * shown.
 */
package app.gaming.notify;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.common.game.data.QueueInfo;
import ui.popup.config.PopupConfig;
import app.event.EventBus;
import app.event.EventBus2;
import app.event.EventBusHolder;
import app.log.Logger;
import core.kit.shared.app.util.ReleaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentBallRequest extends SimpleHttp.BaseRequest<QueueInfo> {
    public PaymentBallRequest(MenuListeners menu, String url) {
        super(url);
        failListener = (code, msg) -> Logger.e("PaymentBallHandler", "code:" + code + " msg:" + msg);
        successListener = PaymentBallRequest::onQueueInfo;
    }

    public static void onQueueInfo(QueueInfo queueInfo) {
        QueueInfo.QueuePrivilege privilege = queueInfo.privilege;
        // No popup when the privilege is missing or its count is zero or less.
        if (privilege != null && privilege.count > 0L) {
            try {
                // Hours become whole minutes, rounded up, then seconds: for example, 1.01 h is
                // 60.6 min, which becomes 61 and then 3660 after the multiplication below.
                long duration = (long) Math.ceil(privilege.durationHours * 60.0);
                // expireTime is multiplied by 1000 because Date takes milliseconds, so it is read
                // as seconds.
                String text = CGApp.getContext().getString(R.string.gaming_user_queue_privilege_tips,
                        privilege.count,
                        ReleaseUtil.formatTimeCount(duration * 60, R.array.time_count_format_array),
                        new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date(privilege.expireTime * 1000L))
                );
                EventBus bus = EventBusHolder.bus;
                PopupConfig popup = new PopupConfig(text);
                ((EventBus2) bus).post(popup);
            } catch (Exception e) {
                Logger.logException("PaymentBallHandler", e);
            }
        }
    }
}
