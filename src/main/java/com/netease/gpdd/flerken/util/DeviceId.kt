/*
 * Gives each install one stable id: the one stored in ConfigTable, or a random UUID stored there
 * on first use.
 */
package com.netease.gpdd.flerken.util

import com.netease.gpdd.flerken.db.ConfigTable
import java.util.UUID

object DeviceId {

    val installId: String by lazy {
        var installId: String? = ConfigTable.installId
        if (installId == null) {
            // The id is re-read under the lock, so concurrent first callers store only one id.
            synchronized(this) {
                installId = ConfigTable.installId
                if (installId == null) {
                    installId = UUID.randomUUID().toString()
                    ConfigTable.installId = installId!!
                }
            }
        }

        installId!!
    }

}
