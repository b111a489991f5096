/*
 * In-memory state of the stand-in for the game's servers: the signed-in user, play time, tickets,
 * the game queue, settings per namespace, micro configs, orders and key mappings. All methods
 * lock on the instance.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ServerState {
    public static final String REGION = "local-1";
    public static final String REGION_NAME = "Local";

    // The user. A game login (gas_login) issues the token that later requests and push auth carry.
    public String userId = "10001";
    public String token;
    public String nickname = "Player";
    public String account = "player@example";
    public long createTime = System.currentTimeMillis() / 1000;
    /** VIP end, epoch seconds; 0 = not VIP. */
    public long vipExpire;
    /** Free play time left, seconds, not counting the game being played. */
    public long freeTimeLeft = 3600;
    public long pcFreeTimeLeft;
    public int userLevel = 1;
    public String boundPhone;
    /** Real-name status the game login reports (2 = verified). */
    public int realNameStatus = 2;

    /**
     * The identity check's server (/identify): the channel strategy, the code the awarded-token call
     * answers (200 = a token), the real-name record (null = none), the liveness and face-match
     * verdicts, guardian phones refused (804); the SMS codes sent, the token issued and the events
     * logged are kept here.
     */
    public String identifyStrategy = "STRATEGY_2";
    public int identifyAwardCode = 200;
    public JsonObject identifyRealName;
    public boolean identifyLive = true;
    public boolean identifyFaceMatch = true;
    public final List<String> identifyForbiddenPhones = new ArrayList<>();
    public final Map<String, String> identifySmsCodes = new LinkedHashMap<>();
    public String identifyToken;
    public final List<JsonObject> identifyLogs = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Game servers; tickets and sessions each take one. */
    public int containers = 1;
    /** Players (simulated) ahead of anyone who joins the queue. */
    public int queueAhead;
    /** Seconds for the queue to move one place. */
    public int queueStepSeconds = 2;
    /** Seconds a ticket stays valid. */
    public int ticketSeconds = 60;

    /** Version code the upgrade host offers; 0 = the caller's own (no upgrade). */
    public int latestVersionCode;
    public boolean forceUpdate;
    /** Clients below this version code are refused (errcode 1812) and must upgrade; 0 = none. */
    public int minVersionCode;
    /** Version code the client last told the upgrade host; 0 = not yet told. */
    public int clientVersionCode;
    /** Speed of the upgrade download, bytes per second; 0 = unlimited. */
    public int downloadBytesPerSecond;

    public final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    public final Map<String, String> microConfigsV1 = new LinkedHashMap<>();
    public final Map<String, String> microConfigsV2 = new LinkedHashMap<>();
    public final Map<String, JsonElement> userValues = new LinkedHashMap<>();
    public final Map<String, Boolean> userSingleConfig = new LinkedHashMap<>();
    /** Commands the running game sent over its gateway socket ("input" ops), oldest first. */
    public final List<String> gatewayInputs = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The SDP the running game answered the gateway's offer with. */
    public volatile String gatewayAnswer;
    /** How many times a game signed in at the gateway (a restart signs in again). */
    public volatile int gatewayAuths;
    /** What /api/v2/games/{code} says the game takes: the accelerometer ("shake") and the clipboard. */
    public boolean gameShake;
    public boolean gameClipboard;
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final Map<String, Map<String, JsonObject>> keyMappings = new LinkedHashMap<>();
    public final Map<String, String> selectedKeyMapping = new LinkedHashMap<>();
    /** The in-game menu's common settings (users/@me/common-settings), as the app last saved them. */
    public final JsonObject commonSettings = new JsonObject();
    /**
     * The user's gift packs by id: gift_pack_id, package_name, type, auto_acquire (handed out at
     * sign-in) and, once acquired, key_code.
     */
    public final Map<String, JsonObject> giftPacks = new LinkedHashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    /** Bodies posted to client_data_transparent_transmission (the in-game menu's FPS switch). */
    public final List<JsonObject> transmissions = new ArrayList<>();
    /** Whether the games let any user pick blu-ray; false keeps it for users with blu-ray (VIP). */
    public boolean blurayFree = true;
    /** Seconds the user's last mobile hang-up ran; told once by the hang-up quit, then read. */
    public long lastHangUpSeconds;
    public boolean lastHangUpRead;
    /** The quality the game gateway last switched to on the app's request. */
    public volatile String gatewayQuality;
    /** The user-control requests (auto quality) received. */
    public int userControlRequests;
    /** Upload tokens issued (upload-token), each good for the file store's uploads. */
    public final java.util.Set<String> uploadTokens = new java.util.HashSet<>();
    /** Files uploaded to the file store, by "bucket/object". */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** The game's FAQ (micro_questions): question_id, title, content, question_type. */
    public final List<JsonObject> questions = new ArrayList<>();
    /** Client logs uploaded on the push server's request (POST /report/client_log). */
    public final List<JsonObject> clientLogs = new ArrayList<>();
    /** Analytics events the log hub took, in arrival order. */
    public final List<JsonObject> logEvents = new java.util.concurrent.CopyOnWriteArrayList<>();
    public int networkTests;
    /** Tags of a game (e.g. "pchigh": needs high-tier power), by game code. */
    public final Map<String, JsonArray> gameTags = new LinkedHashMap<>();
    /** The region the media-server list offers (a "wl_" one starts games through the partner SDK). */
    public volatile String mediaRegion = REGION;
    /** Stats batches POSTed to the report host, as sent. */
    public final List<String> statsBatches = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Plug-in files the plug-in host serves at /plugins/<file>, by file name (none until a test puts one). */
    public final Map<String, byte[]> pluginFiles = new java.util.concurrent.ConcurrentHashMap<>();
    /** The partner SDK's decoder whitelist (device models by codec: "H264", "H265"), served at /sdkwhite/<hash>.html. */
    public final JsonObject decoderWhitelist = new JsonObject();
    /** The partner SDK's plug-in version list (its update check's beans), served at /sdkhot/<tenant>/<hash>.html. */
    public final JsonArray pluginVersions = new JsonArray();
    /** The plug-in manager's update check (/update/resource): the upgrade offered to a plug-in, by its name; none when absent. */
    public final Map<String, JsonObject> pluginUpgrades = new java.util.concurrent.ConcurrentHashMap<>();
    /** Bytes a second the speed-test download is served at; 0 = as fast as the machine goes. */
    public volatile long speedTestBytesPerSecond;

    /** The type the game info answers for every game ("pc", "mobile"); null: "pc" for codes that begin with cloud_pc. */
    public volatile String gameType;

    /**
     * Sets a plain field (String, int, long, boolean) by name from its text ("null" clears a String),
     * or with "map.key" a key of a map of strings (microConfigsV1.smallplay_switch_apk2); a list of JSON
     * objects (questions) takes one more, given as JSON; returns the new value.
     */
    @SuppressWarnings("unchecked")
    public synchronized String set(String field, String value) {
        try {
            int dot = field.indexOf('.');
            java.lang.reflect.Field f = ServerState.class.getField(dot > 0 ? field.substring(0, dot) : field);
            if (dot > 0) {
                if (!f.getGenericType().getTypeName().equals("java.util.Map<java.lang.String, java.lang.String>")) {
                    throw new IllegalArgumentException("not a map of strings: " + f.getName());
                }
                ((Map<String, String>) f.get(this)).put(field.substring(dot + 1), value);
                return value;
            }
            if (f.getGenericType().getTypeName().equals("java.util.List<com.google.gson.JsonObject>")) {
                ((List<JsonObject>) f.get(this)).add(com.google.gson.JsonParser.parseString(value).getAsJsonObject());
                return value;
            }
            Class<?> t = f.getType();
            if (t == int.class) f.setInt(this, Integer.parseInt(value));
            else if (t == long.class) f.setLong(this, Long.parseLong(value));
            else if (t == boolean.class) f.setBoolean(this, Boolean.parseBoolean(value));
            else if (t == String.class) f.set(this, "null".equals(value) ? null : value);
            else throw new IllegalArgumentException("not a plain field: " + field);
            return String.valueOf(f.get(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no such field: " + field, e);
        }
    }

    /** Issued tickets, by ticket id. */
    public final Map<String, Ticket> tickets = new LinkedHashMap<>();
    /** The game being played, or null. */
    public Session playing;
    /** The user's queue entry, or null. */
    public QueueEntry queued;

    public static final class Ticket {
        public String id;
        public String gameCode;
        public String region;
        public int width;
        public int height;
        public long issued;
        public long expires;
    }

    public static final class Session {
        public String gameCode;
        public String region;
        public int width;
        public int height;
        public long started;
    }

    public static final class QueueEntry {
        public String gameCode;
        public String region;
        public int width;
        public int height;
        public int ranking;
        public long nextStep;
    }

    public ServerState() {
        microConfigsV1.put("support_time_switch", "true");
        // small play (picture-in-picture) switched on for every model
        microConfigsV1.put("smallplay_switch_apk2", "1");
        microConfigsV2.put("support_time_switch", "true");
        microConfigsV2.put("blu_ray_switch", "false");
        userValues.put("user_cloud_pc_lock_status", new JsonPrimitive(false));
        userValues.put("user_queue_privilege_dict", new JsonObject());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Whether bearer is the token of the last login. */
    public synchronized boolean signIn(String bearer) {
        return bearer != null && !bearer.isEmpty() && bearer.equals(token);
    }

    /** Logs the platform account sdkUid in as the user: a new token replaces any earlier one. */
    public synchronized String login(String sdkUid) {
        account = sdkUid;
        token = UUID.randomUUID().toString();
        return token;
    }

    public synchronized boolean isVip() {
        return vipExpire > now();
    }

    /** Free time left now, counting the game being played. */
    public synchronized long freeTimeNow() {
        if (playing == null || isVip()) {
            return freeTimeLeft;
        }
        return Math.max(0, freeTimeLeft - (now() - playing.started));
    }

    public synchronized boolean canPlay() {
        return isVip() || freeTimeNow() > 0;
    }

    public synchronized int containersFree() {
        expireTickets();
        return containers - tickets.size() - (playing != null ? 1 : 0);
    }

    public synchronized void setting(String namespace, String key, String value) {
        settings.computeIfAbsent(namespace, k -> new LinkedHashMap<>()).put(key, value);
    }

    public synchronized String setting(String namespace, String key) {
        Map<String, String> ns = settings.get(namespace);
        return ns == null ? null : ns.get(key);
    }

    public synchronized Map<String, String> namespace(String namespace) {
        Map<String, String> ns = settings.get(namespace);
        return ns == null ? new LinkedHashMap<>() : new LinkedHashMap<>(ns);
    }

    public synchronized JsonObject userInfo() {
        long vipLeft = Math.max(0, vipExpire - now());
        JsonObject o = new JsonObject();
        o.addProperty("user_id", userId);
        o.addProperty("nickname", nickname);
        o.addProperty("avatar", "");
        o.addProperty("account", account);
        o.addProperty("user_level", userLevel);
        o.addProperty("is_vip", vipLeft > 0);
        o.addProperty("is_mini_vip", vipLeft > 0);
        o.addProperty("is_pc_vip", false);
        o.addProperty("mobile_vip_time", vipLeft);
        o.addProperty("mobile_vip_end_time", vipExpire);
        o.addProperty("mobile_free_time", freeTimeNow());
        o.addProperty("free_time_left", freeTimeNow());
        o.addProperty("pc_free_time_left", pcFreeTimeLeft);
        // Free (trial) play time is left; the launcher lets such a user start a mobile game.
        o.addProperty("is_free", freeTimeNow() > 0);
        o.addProperty("m_pay_time", vipLeft);
        o.addProperty("menu_vip_info_mobile", vipLeft > 0
                ? new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(vipExpire * 1000)) : "");
        o.addProperty("growth_value", userLevel * 100);
        o.addProperty("is_realname", true);
        o.addProperty("is_adult", true);
        o.addProperty("is_debug", false);
        o.addProperty("create_time", createTime);
        o.addProperty("daily_award_free_time", 0);
        o.addProperty("chat_room_text_color", "");
        o.add("yunxin_im_account", obj("account", "im" + userId, "account_id", "im" + userId,
                "token", token == null ? "" : token));
        return o;
    }

    /** {games_playing, queue_status, ticket}, as the status query and push auth carry them. */
    public synchronized JsonObject status() {
        expireTickets();
        JsonObject o = new JsonObject();
        JsonArray playingList = new JsonArray();
        if (playing != null) {
            playingList.add(playingJson());
        }
        o.add("games_playing", playingList);
        if (queued != null) {
            o.add("queue_status", queueJson());
        }
        Ticket ticket = latestTicket();
        if (ticket != null) {
            o.add("ticket", ticketJson(ticket, null));
        }
        return o;
    }

    public synchronized JsonObject playingJson() {
        if (playing == null) {
            return new JsonObject();
        }
        JsonObject o = gameFields(playing.gameCode);
        o.addProperty("user_id", userId);
        o.addProperty("region", playing.region);
        o.addProperty("region_name", REGION_NAME);
        o.addProperty("status", "running");
        o.addProperty("create_time", playing.started);
        o.addProperty("private_region", false);
        o.add("game_platforms", arr(1));
        o.add("channels", new JsonArray());
        o.add("lock_detail", obj("width", playing.width, "height", playing.height));
        return o;
    }

    public synchronized JsonObject queueJson() {
        JsonObject o = gameFields(queued.gameCode);
        o.addProperty("region", queued.region);
        o.addProperty("region_name", REGION_NAME);
        o.addProperty("ranking", queued.ranking);
        o.addProperty("ranking_time", queued.ranking * queueStepSeconds);
        o.addProperty("vip_queue_len", 0);
        o.addProperty("vip_queue_time", 0);
        o.addProperty("non_vip_queue_len", queued.ranking);
        o.addProperty("non_vip_queue_time", queued.ranking * queueStepSeconds);
        o.addProperty("w", queued.width);
        o.addProperty("h", queued.height);
        return o;
    }

    /** A ticket as the push socket and the ticket API send it. */
    public synchronized JsonObject ticketJson(Ticket ticket, String gatewayBase) {
        JsonObject o = gameFields(ticket.gameCode);
        o.addProperty("ticket", ticket.id);
        o.addProperty("region", ticket.region);
        o.addProperty("region_name", REGION_NAME);
        o.addProperty("expires", ticket.expires);
        o.addProperty("time_left", Math.max(0, ticket.expires - now()));
        o.addProperty("screen", "horizontal");
        o.addProperty("fast_created", false);
        o.add("lock_detail", obj("width", ticket.width, "height", ticket.height));
        o.addProperty("vip_queue_len", 0);
        o.addProperty("vip_queue_time", 0);
        o.addProperty("non_vip_queue_len", 0);
        o.addProperty("non_vip_queue_time", 0);
        if (gatewayBase != null) {
            o.addProperty("gateway_url", gatewayBase + "/" + ticket.id);
        }
        return o;
    }

    public synchronized JsonObject gameFields(String gameCode) {
        JsonObject o = new JsonObject();
        o.addProperty("game_code", gameCode);
        o.addProperty("game_name", "Game " + gameCode);
        o.addProperty("game_type", gameType != null ? gameType : gameCode != null && gameCode.startsWith("cloud_pc") ? "pc" : "mobile");
        o.addProperty("game_icon", "");
        return o;
    }

    public synchronized Ticket issueTicket(String gameCode, String region, int width, int height) {
        Ticket t = new Ticket();
        t.id = UUID.randomUUID().toString().replace("-", "");
        t.gameCode = gameCode;
        t.region = region == null || region.isEmpty() ? REGION : region;
        t.width = width > 0 ? width : 1280;
        t.height = height > 0 ? height : 720;
        t.issued = now();
        t.expires = t.issued + ticketSeconds;
        tickets.put(t.id, t);
        return t;
    }

    public synchronized Ticket latestTicket() {
        Ticket last = null;
        for (Ticket t : tickets.values()) {
            last = t;
        }
        return last;
    }

    public synchronized void destroyTickets() {
        tickets.clear();
    }

    public synchronized void expireTickets() {
        long now = now();
        Iterator<Ticket> it = tickets.values().iterator();
        while (it.hasNext()) {
            if (it.next().expires <= now) {
                it.remove();
            }
        }
    }

    /** Starts play on a ticket: the ticket is used up and the session holds its server. */
    public synchronized boolean startPlaying(String ticketId, String gameCode) {
        expireTickets();
        Ticket t = ticketId == null ? null : tickets.get(ticketId);
        if (t == null) {
            // No ticket in the URL: the latest ticket for this game, if any.
            for (Ticket each : tickets.values()) {
                if (each.gameCode.equals(gameCode)) {
                    t = each;
                }
            }
        }
        if (t == null && (playing == null || !playing.gameCode.equals(gameCode))) {
            return false;
        }
        if (t != null) {
            tickets.remove(t.id);
            if (playing == null) {
                playing = new Session();
                playing.gameCode = t.gameCode;
                playing.region = t.region;
                playing.width = t.width;
                playing.height = t.height;
                playing.started = now();
            }
        }
        return true;
    }

    /** Ends the game being played, charging the play time to the free time of a non-VIP. */
    public synchronized boolean stopPlaying(String gameCode) {
        if (playing == null || (gameCode != null && !gameCode.isEmpty() && !playing.gameCode.equals(gameCode))) {
            return false;
        }
        freeTimeLeft = freeTimeNow();
        playing = null;
        return true;
    }

    public synchronized Map<String, JsonObject> keyMappings(String gameCode) {
        return keyMappings.computeIfAbsent(gameCode, k -> new LinkedHashMap<>());
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add(String.valueOf(keyValues[i]), toJson(keyValues[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(toJson(v));
        }
        return a;
    }

    static JsonElement toJson(Object v) {
        if (v == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
