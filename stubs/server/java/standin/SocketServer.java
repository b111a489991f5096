/*
 * The WebSocket part of the stand-in for the game's servers: the push socket (any path but
 * /gateway) and the game gateway socket (/gateway[/<ticket>]). Messages are JSON {id, op, data}.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves the push socket and the gateway socket on one port. Each connection's kind and ticket are
 * read from the handshake path and kept as its attachment. All game state lives in the shared
 * ServerState, and multi-step changes lock on it so message threads and tick don't interleave. The
 * package-private tick, broadcast, sendGateway and pushClients are the owning server's way in.
 */
final class SocketServer extends WebSocketServer {
    private final ServerState state;
    private final StandInServer owner;
    /** Push connections that passed auth. */
    private final Set<WebSocket> pushClients = ConcurrentHashMap.newKeySet();
    /** Gateway connections that passed auth. */
    private final Set<WebSocket> gatewayClients = ConcurrentHashMap.newKeySet();
    /**
     * Released once by onStart; awaitStart waits on it.
     */
    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * Per-connection state, attached in onOpen before any message can arrive; authed turns true
     * only after a successful auth op, which also puts the connection in pushClients or
     * gatewayClients.
     */
    private static final class Conn {
        boolean gateway;
        String ticket;
        boolean authed;
    }

    SocketServer(InetSocketAddress address, ServerState state, StandInServer owner) {
        super(address);
        this.state = state;
        this.owner = owner;
        // Lets the port be bound again right after an earlier server on it closed.
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Conn c = new Conn();
        String path = handshake.getResourceDescriptor();
        int query = path.indexOf('?');
        // The query is dropped first, so "/gateway/abc?x=1" still yields ticket "abc".
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.startsWith("/gateway")) {
            c.gateway = true;
            String rest = path.substring("/gateway".length());
            // "/gateway/abc" gives ticket "abc"; "/gateway" and "/gateway/" give null, and
            // startPlaying then falls back to the latest ticket for the game. "/gatewayX" also
            // counts as gateway, with a null ticket.
            c.ticket = rest.startsWith("/") && rest.length() > 1 ? rest.substring(1) : null;
        }
        conn.setAttachment(c);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // A connection is in at most one set; removing it from the other does nothing.
        pushClients.remove(conn);
        gatewayClients.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg;
        try {
            JsonElement e = JsonParser.parseString(message);
            // Unparsable text and JSON that is not an object (an array, a number) both end in the
            // 400 error below, sent without an id because none could be read.
            msg = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            msg = null;
        }
        if (msg == null) {
            send(conn, message(null, "error", error(400, "not a JSON object")));
            return;
        }
        String id = str(msg, "id");
        String op = str(msg, "op");
        // A missing or non-object data becomes an empty object, so handlers reading it with str
        // get "" instead of failing.
        JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
        Conn c = conn.getAttachment();
        if (c.gateway) {
            onGateway(conn, c, id, op, data);
        } else {
            onPush(conn, c, id, op, data);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // Only logged; cleanup of the sets is left to onClose.
        System.err.println("stand-in socket: " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    void awaitStart() throws InterruptedException {
        // Blocks until onStart has run, or for at most ten seconds.
        started.await(10, TimeUnit.SECONDS);
    }

    // Push socket.

    private void onPush(WebSocket conn, Conn c, String id, String op, JsonObject data) {
        // Ping and auth are the only ops served before sign-in.
        if ("ping".equals(op)) {
            send(conn, message(id, "pong", new JsonObject()));
            return;
        }
        if ("auth".equals(op)) {
            if (!checkUser(str(data, "user_id"), str(data, "token"))) {
                send(conn, message(id, "error", error(1006, "token invalid")));
                return;
            }
            c.authed = true;
            // Joining pushClients is what makes later broadcasts reach this connection; the reply
            // carries the current playing, queue and ticket status.
            pushClients.add(conn);
            send(conn, result(id, "auth", state.status()));
            return;
        }
        if (!c.authed) {
            send(conn, message(id, "error", error(1006, "not signed in")));
            return;
        }
        // op comes from str, so it is never null; a missing op is "" and lands in default.
        switch (op) {
            case "get_status":
                send(conn, result(id, "get_status", state.status()));
                break;
            case "enqueue":
                enqueue(conn, id, data);
                break;
            case "dequeue": {
                boolean had;
                // Checking and clearing under the lock keeps tick from turning the entry into a
                // ticket in between; queue_canceled goes out only when an entry really was
                // removed.
                synchronized (state) {
                    had = state.queued != null;
                    state.queued = null;
                }
                send(conn, result(id, "dequeue", new JsonObject()));
                if (had) {
                    broadcast("queue_canceled", new JsonObject());
                }
                break;
            }
            case "destroy_ticket":
            case "destroy_ticket_tips": {
                boolean had;
                synchronized (state) {
                    // Expired tickets are dropped first, so ticket_destroyed is broadcast only
                    // when a live ticket existed. Both op names behave the same.
                    state.expireTickets();
                    had = !state.tickets.isEmpty();
                    state.destroyTickets();
                }
                send(conn, result(id, op, new JsonObject()));
                if (had) {
                    broadcast("ticket_destroyed", new JsonObject());
                }
                break;
            }
            default:
                send(conn, message(id, "error", error(404, "unknown op " + op)));
        }
    }

    private void enqueue(WebSocket conn, String id, JsonObject data) {
        String gameCode = str(data, "game_code");
        // str returns "" for a missing key, so this also covers an absent game_code.
        if (gameCode.isEmpty()) {
            send(conn, message(id, "error", error(400, "game_code missing")));
            return;
        }
        // canPlay takes the state lock itself.
        if (!state.canPlay()) {
            send(conn, message(id, "error", error(StandInServer.ERR_NO_TIME, "no play time left")));
            return;
        }
        JsonObject status;
        synchronized (state) {
            if (state.playing != null) {
                send(conn, message(id, "error", error(StandInServer.ERR_PLAYING, "a game is being played")));
                return;
            }
            ServerState.QueueEntry q = new ServerState.QueueEntry();
            q.gameCode = gameCode;
            String region = str(data, "region");
            q.region = region.isEmpty() ? ServerState.REGION : region;
            // Width and height default to 1280x720 when not sent.
            q.width = data.has("width") ? data.get("width").getAsInt() : 1280;
            q.height = data.has("height") ? data.get("height").getAsInt() : 720;
            // With queueAhead 3 the user starts at ranking 4; at queueStepSeconds 2 each due tick
            // lowers it by one, reaching 1 after three steps (about 6 s), and the next due tick
            // hands out a ticket if a server is free.
            q.ranking = state.queueAhead + 1;
            q.nextStep = ServerState.now() + state.queueStepSeconds;
            state.queued = q;
            status = state.queueJson();
        }
        // The new place in the queue is pushed as a status first, then the request's result.
        broadcast("queue_status", status);
        send(conn, result(id, "enqueue", status));
    }

    /** Moves the queue one step when due; a user at the head gets a ticket once a server is free. */
    void tick() {
        String op = null;
        JsonObject data = null;
        synchronized (state) {
            ServerState.QueueEntry q = state.queued;
            // Nothing happens before nextStep. nextStep is pushed forward on every due step, even
            // at the head with no free server, so the ticket attempt repeats once per step.
            if (q == null || ServerState.now() < q.nextStep) {
                return;
            }
            q.nextStep = ServerState.now() + state.queueStepSeconds;
            if (q.ranking > 1) {
                q.ranking--;
                op = "queue_status";
                data = state.queueJson();
            } else if (state.containersFree() > 0) {
                ServerState.Ticket t = state.issueTicket(q.gameCode, q.region, q.width, q.height);
                state.queued = null;
                op = "queue_success";
                // The ticket JSON gets gateway_url as gatewayUrl()+"/"+ticket id, the path onOpen
                // reads the ticket from.
                data = state.ticketJson(t, owner.gatewayUrl());
            }
        }
        // Broadcasting happens after the lock is released, so sending never holds the state lock.
        if (op != null) {
            broadcast(op, data);
        }
    }

    int pushClients() {
        int n = 0;
        for (WebSocket ws : pushClients) {
            // Connections stay in the set until onClose, so closed ones are skipped here.
            if (ws.isOpen()) {
                n++;
            }
        }
        return n;
    }

    /** Sends a server-initiated message to every signed-in push client. */
    int broadcast(String op, JsonObject data) {
        // The id is the current time in milliseconds rather than a request's id.
        String text = message(String.valueOf(System.currentTimeMillis()), op, data).toString();
        int sent = 0;
        for (WebSocket ws : pushClients) {
            if (ws.isOpen()) {
                ws.send(text);
                sent++;
            }
        }
        return sent;
    }

    // Gateway socket.

    /** Sends {op, data} to every signed-in gateway connection; returns how many got it. */
    int sendGateway(String op, JsonObject data) {
        int sent = 0;
        for (WebSocket ws : gatewayClients) {
            if (ws.isOpen()) {
                // A null id means message() leaves the id field out.
                send(ws, message(null, op, data));
                sent++;
            }
        }
        return sent;
    }

    private void onGateway(WebSocket conn, Conn c, String id, String op, JsonObject data) {
        // Answer and input are accepted whether or not this connection signed in; quality and
        // unknown ops check authed.
        switch (op) {
            case "ping":
                send(conn, message(id, "pong", new JsonObject()));
                break;
            case "auth": {
                String gameCode = str(data, "game_code");
                if (!checkUser(str(data, "user_id"), str(data, "token"))) {
                    send(conn, message(id, "error", error(1006, "token invalid")));
                    return;
                }
                // Uses the ticket from the path, else the latest ticket for gameCode; a game
                // already running with the same code also passes, so a restarted game can sign in
                // again. A ticket found is used up.
                if (!state.startPlaying(c.ticket, gameCode)) {
                    send(conn, message(id, "error", error(StandInServer.ERR_NO_TICKET, "no valid ticket")));
                    return;
                }
                c.authed = true;
                // Counts every successful auth, re-auths after a restart included.
                state.gatewayAuths++;
                gatewayClients.add(conn);
                JsonObject res = new JsonObject();
                res.addProperty("game_code", gameCode);
                res.addProperty("quality", str(data, "quality"));
                // w and h are echoed as sent; an absent one becomes JSON null.
                res.add("w", data.get("w"));
                res.add("h", data.get("h"));
                // Order sent: the auth result, then an SDP offer, then the info message; the
                // game's reply to the offer arrives as the answer op and is kept in gatewayAnswer.
                send(conn, result(id, "auth", res));
                JsonObject offer = new JsonObject();
                // A minimal fixed SDP naming the game and one loopback host candidate, with no
                // media lines.
                offer.addProperty("sdp", "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=standin-" + gameCode
                        + "\r\nt=0 0\r\na=candidate:1 1 udp 1 127.0.0.1 9 typ host\r\n");
                offer.add("option", new JsonObject());
                send(conn, message(String.valueOf(System.currentTimeMillis()), "offer", offer));
                JsonObject info = new JsonObject();
                info.add("game_info", ServerState.obj("container", "standin-1", "encoder", "h264", "host", "127.0.0.1"));
                send(conn, message(String.valueOf(System.currentTimeMillis()), "info", info));
                break;
            }
            case "answer":
                state.gatewayAnswer = str(data, "sdp");
                break;
            case "input":
                state.gatewayInputs.add(str(data, "cmd"));
                break;
            case "quality": {
                // A known quality is switched to (kept as gatewayQuality) and answered; another is refused.
                String quality = str(data, "quality");
                // A refused request leaves the previous gatewayQuality in place.
                if (!c.authed || !java.util.Arrays.asList("bluray", "high", "middle", "low", "auto").contains(quality)) {
                    send(conn, message(id, "error", error(400, "quality not offered: " + quality)));
                    break;
                }
                state.gatewayQuality = quality;
                send(conn, result(id, "quality", ServerState.obj("quality", quality)));
                break;
            }
            case "close":
                // The close reply goes out before the socket closes; onClose then removes the
                // connection from the sets.
                send(conn, message(null, "close", ServerState.obj("code", 0)));
                conn.close();
                break;
            default:
                // Before sign-in any unknown op gets 1006; after it, 404.
                if (!c.authed) {
                    send(conn, message(id, "error", error(1006, "not signed in")));
                } else {
                    send(conn, message(id, "error", error(404, "unknown op " + op)));
                }
        }
    }

    // Helpers.

    /** The user id must be the user's (or empty); a token signs the user in. */
    private boolean checkUser(String userId, String token) {
        synchronized (state) {
            // An empty user id passes; then only the token decides, and it must equal the token of
            // the last login.
            if (!userId.isEmpty() && !userId.equals(state.userId)) {
                return false;
            }
            return state.signIn(token);
        }
    }

    private static JsonObject result(String id, String reqOp, JsonObject data) {
        // Copied so adding req_op leaves the caller's object unchanged; enqueue hands the same
        // status to broadcast and to this.
        JsonObject d = data.deepCopy();
        d.addProperty("req_op", reqOp);
        return message(id, "result", d);
    }

    private static JsonObject error(int code, String msg) {
        return ServerState.obj("errcode", code, "errmsg", msg);
    }

    private static JsonObject message(String id, String op, JsonObject data) {
        JsonObject m = new JsonObject();
        // A null or empty id leaves the field out.
        if (id != null && !id.isEmpty()) {
            m.addProperty("id", id);
        }
        m.addProperty("op", op);
        m.add("data", data);
        return m;
    }

    private static void send(WebSocket conn, JsonObject msg) {
        // Sends to a closed connection are dropped silently.
        if (conn.isOpen()) {
            conn.send(msg.toString());
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key or JSON null gives "", a primitive its text (5 gives "5"), an object or
        // array its JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
