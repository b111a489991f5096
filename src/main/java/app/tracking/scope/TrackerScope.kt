package app.tracking.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** The scope the analytics store runs its work in; each launch names its own dispatcher. */
object TrackerScope : CoroutineScope by CoroutineScope(SupervisorJob())
