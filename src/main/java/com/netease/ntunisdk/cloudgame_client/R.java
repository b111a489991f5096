package com.netease.ntunisdk.cloudgame_client;

public final class R {
}
