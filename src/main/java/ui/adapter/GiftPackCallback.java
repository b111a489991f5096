package ui.adapter;

import com.netease.android.cloudgame.plugin.export.data.GiftPackInfo;

/**
 * Actions of a gift-pack row; position is the row's adapter position.
 */
public interface GiftPackCallback {
    void onSendToMailClick(GiftPackInfo giftPackInfo, int position);

    void onReceiveClick(GiftPackInfo giftPackInfo, int position, int receivePos);

    void onWechatClick(GiftPackInfo info);
}
