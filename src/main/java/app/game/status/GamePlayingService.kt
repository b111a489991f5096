/*
 * Tracks whether the signed-in user is playing a game, waiting in a queue or holding a ticket, and
 * publishes each state through its own LiveData. Updates come from two sources: socket push
 * messages delivered to onResult, and an HTTP status fetch made at registration, when the app
 * comes to the foreground (both only for VIP accounts) and on account errors. Every update goes
 * through setPlaying, setQueue and setTicket, which clear the other two states whenever one
 * becomes non-null, so at most one of them is non-null at a time. The HTTP results are applied on
 * the main handler.
 */
package app.game.status

import androidx.lifecycle.MutableLiveData
import app.event.EventBus2
import app.event.EventBusHolder
import app.event.Subscribe
import app.log.Logger
import app.network.ApiPaths
import app.plugin.ServiceHost
import app.plugin.ServiceLocator
import com.netease.android.cloud.push.data.DataGamesPlaying
import com.netease.android.cloud.push.data.DataQueueStatus
import com.netease.android.cloud.push.data.DataTicket
import com.netease.android.cloud.push.data.ResponseAuth
import com.netease.android.cloud.push.data.ResponseGamesPlayingStatus
import com.netease.android.cloud.push.data.ResponseGetStatus
import com.netease.android.cloud.push.data.ResponseQueueCanceled
import com.netease.android.cloud.push.data.ResponseQueueStatus
import com.netease.android.cloud.push.data.ResponseQueueSuccess
import com.netease.android.cloud.push.data.ResponseTicketDestroyed
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject
import ui.contract.AccountContract
import ui.contract.ConnectionListener
import ui.contract.ResultListener
import ui.contract.SocketContract

class GamePlayingService : ServiceHost.Registered, ResultListener, ConnectionListener {
    private val logTag = "GamePlayingService"

    /**
     * Holds the first playing game, or null. Its setter clears the queue and the ticket when it
     * sets a non-null value.
     */
    val playingLiveData = MutableLiveData<DataGamesPlaying?>()
    @JvmField val queueLiveData = MutableLiveData<DataQueueStatus?>()
    val ticketLiveData = MutableLiveData<DataTicket>()

    /**
     * Last non-null queue status kept after setQueue has been called with null, for example on
     * cancel. Only a new playing game or onConnected resets it.
     */
    @JvmField var queueStatus: DataQueueStatus? = null

    /**
     * Routes each push payload by its runtime type. Auth and get-status payloads carry all three
     * states, so they are applied in the order playing, queue, ticket: a present ticket wins over
     * a queue, and a queue wins over a playing game. Payload types not listed here are only
     * logged.
     */
    override fun onResult(data: Any?, msgType: String?) {
        Logger.info(logTag, "push msg $msgType")
        when (data) {
            is ResponseAuth -> {
                setPlaying(data.playing)
                setQueue(data.queuing)
                setTicket(data.ticket)
            }
            is ResponseGetStatus -> {
                setPlaying(data.playing)
                setQueue(data.queuing)
                setTicket(data.ticket)
            }
            is ResponseGamesPlayingStatus -> {
                setPlaying(data.firstPlaying)
            }
            is ResponseQueueStatus -> {
                setQueue(data.dataQueueStatus)
            }
            is ResponseQueueCanceled -> {
                setQueue(null)
            }
            is ResponseQueueSuccess -> {
                val ticket = data as DataTicket
                setPlaying(null)
                setQueue(null)
                ticketLiveData.value = ticket
            }
            is ResponseTicketDestroyed -> {
                setTicket(null)
            }
        }
    }

    override fun onClosed() {

    }

    override fun onError(userId: String) {
        // A reported account error triggers a full status fetch to resync with the server.
        fetchStatus()
    }

    /**
     * A new socket connection clears all local state, including queueStatus, before fresh pushes
     * arrive.
     */
    override fun onConnected() {
        playingLiveData.value = null
        queueLiveData.value = null
        ticketLiveData.value = null
        queueStatus = null
    }

    /**
     * Fetches the combined status over HTTP. Only the first element of games_playing is used, and
     * a missing key leaves that state null, so a missing state clears any older value.
     */
    private fun fetchStatus() {
        val request = StatusRequest(ApiPaths.url("/api/v2/users/@me/status"))
        request.responseHandler = object : SimpleHttp.ResponseHandler {
            override fun onResponse(response: String?) {
                try {
                    val resp = JSONObject(response)
                    var gamePlaying: DataGamesPlaying? = null
                    if (resp.has("games_playing")) {
                        val gamesPlaying = resp.getJSONArray("games_playing")
                        if (gamesPlaying.length() > 0) {
                            val playingObj = gamesPlaying.get(0) as JSONObject
                            Logger.info(logTag, "game playing $playingObj")
                            gamePlaying = DataGamesPlaying().fromJson(playingObj)
                        }
                    }
                    var queue: DataQueueStatus? = null
                    if (resp.has("queue_status")) {
                        val queueObj = resp.getJSONObject("queue_status")
                        Logger.info(logTag, "queue status $queueObj")
                        queue = DataQueueStatus().fromJson(queueObj)
                    }
                    var ticket: DataTicket? = null
                    if (resp.has("ticket")) {
                        val ticketObj = resp.getJSONObject("ticket")
                        Logger.info(logTag, "data ticket $ticketObj")
                        ticket = DataTicket().fromJson(ticketObj)
                    }
                    Logger.info(logTag, "gamesPlaying $gamePlaying, queue $queue, ticket $ticket")
                    // LiveData.value may only be set on the main thread. The response handler is
                    // not assumed to run there, so the updates are posted.
                    CGApp.getMainHandler().post {
                        setPlaying(gamePlaying)
                        setQueue(queue)
                        // Applies the same precedence as setTicket: a ticket clears playing and
                        // queue even when the response also carried them.
                        if (ticket != null) {
                            setPlaying(null)
                            setQueue(null)
                        }
                        ticketLiveData.value = ticket
                    }
                } catch (e: Exception) {
                    // A malformed body is only logged, and the current LiveData values stay as
                    // they were.
                    Logger.exception(logTag, e)
                }
            }
        }
        request.failListener = object : SimpleHttp.FailListener {
            override fun onFail(code: Int, msg: String?) {
                Logger.info(logTag, "get game status, code $code, msg $msg")
            }
        }
        SimpleHttp.GroupRequest.enqueue(request)
    }

    @Subscribe("activity_lifecycle")
    fun on(event: LifecycleEvent) {
        Logger.info(logTag, "event $event")
        // Refreshes on foreground only for VIP users, which matches the check in onRegistered.
        if (event.type == LifecycleEvent.EventType.APP_FOREGROUND
            && ServiceLocator.get(AccountContract::class.java).isVip
        ) {
            fetchStatus()
        }
    }

    override fun onRegistered() {
        // Subscribes to push results on the socket registered under the "push" tag, and to account
        // callbacks, which supply onConnected and onError.
        ServiceLocator.getByTag("push", SocketContract::class.java).addResultListener(this)
        ServiceLocator.get(AccountContract::class.java)
            .addListener(this, false)

        if (ServiceLocator.get(AccountContract::class.java).isVip) {
            fetchStatus()
        }

        // Registration on the subscribe bus is done on the main handler, so lifecycle events are
        // handled only after this post has run.
        CGApp.getMainHandler().post {
            (EventBusHolder.subscribeBus as EventBus2).register(this@GamePlayingService)
        }
    }

    private fun setTicket(ticket: DataTicket?) {
        // A non-null ticket clears both other states. A null ticket clears only the ticket itself.
        if (ticket != null) {
            setPlaying(null)
            setQueue(null)
        }
        ticketLiveData.value = ticket
    }

    private fun setPlaying(playing: DataGamesPlaying?) {
        // The recursion stops after one level: setQueue(null) and setTicket(null) make no further
        // clearing calls.
        if (playing != null) {
            setQueue(null)
            setTicket(null)
            queueStatus = null
        }
        playingLiveData.value = playing
    }

    private fun setQueue(queue: DataQueueStatus?) {
        if (queue != null) {
            setPlaying(null)
            setTicket(null)
            queueStatus = queue
        }
        // 排号时间不会变长，一直保持或者变短
        var ret = queue
        val oldQueue = queueLiveData.value
        // Rank clamp example: if the old rank is 5 and a push reports 8, the new object's
        // rankNumber is changed to 5 before it is published. If either value is null, no clamp is
        // applied.
        if (oldQueue != null && queue != null && queue.rankNumber > oldQueue.rankNumber) {
            queue.rankNumber = oldQueue.rankNumber
        }
        queueLiveData.value = ret
    }

    class StatusRequest(url: String) : SimpleHttp.BaseRequest<SimpleHttp.Response>(url)
}
