package com.netease.android.cloudgame.db;

/**
 * Keys of the per-user account values. Each is stored under its name in the account key-value
 * table, and user_single_config / user config pushes name them the same way.
 */
public enum AccountKey {
    UID,
    NICK,
    AVATAR,
    ACCOUNT_NAME,
    CREATE_TIME,
    DEBUG,
    IS_VIP,
    IS_PC_VIP,
    IS_MINI_VIP,
    IS_ADULT,
    HAS_REALNAME,
    VIP_EXPIRE_DATE,
    MY_USER_LEVEL,
    MY_GROWTH_VALUE,
    MOBILE_FREE_TIME_LEFT,
    MOBILE_FREE_USER_TIME_LEFT,
    PC_FREE_TIME_LEFT,
    DAILY_AWARD_FREE_TIME,
    CHAT_ROOM_TEXT_COLOR,
    YUNXIN_APP_KEY,
    YUNXIN_IM_ACCOUNT,
    YUNXIN_IM_TOKEN,
    PUSH_NOTIFY_UNREAD,
    PRIVATE_CHAT_SWITCH_OPEN,
    UNLOCK_CLOUD_PC_HIGH_YUAN,
    room_chat_black_phone,
    room_private_chat_black_phone,
    room_black_phone,
    group_chat_black_phone
}
