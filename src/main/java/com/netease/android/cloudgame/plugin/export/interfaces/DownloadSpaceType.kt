package com.netease.android.cloudgame.plugin.export.interfaces

/**
 * What the free storage allows to download: the game and its patch, only the game, nothing (the
 * full package is disabled), or too little space for the full game.
 */
enum class DownloadSpaceType {
    ALL,
    ONLY_GAME,
    DISABLE_DOWNLOAD,
    YMJH_NO_SPACE
}
