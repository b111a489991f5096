package app.tracking.model

/**
 * One analytics event as the store keeps it: its id, the log hub it is uploaded to (address, user
 * and token), the analytics project and its secret, the event name and its parameters as JSON.
 */
data class Event(
    val uuid: String,
    val logHubApi: String,
    val logHubAuth: String,
    val logHubToken: String,
    val flerkenProject: String,
    val flerkenProjectSecret: String,
    val eventName: String,
    val eventParams: String
)
