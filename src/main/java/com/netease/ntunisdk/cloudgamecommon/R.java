package com.netease.ntunisdk.cloudgamecommon;

public final class R {
}
