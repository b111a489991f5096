package app.core.mini

import app.log.Logger

/**
 * Runs when a mini config sync ends, on success and on failure alike. The synced values are
 * already stored by then; this only logs the end of the sync.
 */
class MiniConfigSyncer private constructor() : Runnable {
    override fun run() {
        Logger.info("MiniConfigSyncer", "mini config sync finished")
    }

    companion object {
        @JvmField
        val instance = MiniConfigSyncer()
    }
}
