package com.netease.android.cloudgame.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The app's small HTTP layer over OkHttp. A request is a subclass (often anonymous) of one of the
 * nested request kinds; its type argument is the response type, into which the reply body is
 * parsed with Gson (String receives the body text as it is). Requests are sent asynchronously:
 * success and failure listeners run on the main thread, a {@link ResponseHandler} runs on the
 * network thread. A failed reply's JSON body {"errcode": int, "errmsg": string} gives the code and
 * message handed to the failure listeners; a request that never got a reply fails with code -1,
 * and a success body that does not parse fails with code -2.
 */
public final class SimpleHttp {
    private static final String TAG = "SimpleHttp";
    private static final int DEFAULT_TIMEOUT = 10_000;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Gson GSON = new Gson();

    public static final SimpleHttp INSTANCE = new SimpleHttp();
    /** The same dispatcher, under the other names callers use. */
    public static final SimpleHttp instance = INSTANCE;
    public static final SimpleHttp Companion = INSTANCE;
    public static final SimpleHttp group = INSTANCE;
    public static final SimpleHttp groupRequest = INSTANCE;
    public static final SimpleHttp client = INSTANCE;
    public static final SimpleHttp dispatcher = INSTANCE;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Handler of a background thread, for small jobs kept off the main thread. */
    public final Handler handler;

    private SimpleHttp() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static SimpleHttp getInstance() {
        return INSTANCE;
    }

    /** Sends the request asynchronously; send, enqueue, execute and addRequest are the same. */
    public void send(Request<?> request) {
        request.start();
    }

    public void enqueue(Request<?> request) {
        request.start();
    }

    public void execute(Request<?> request) {
        request.start();
    }

    public void addRequest(Request<?> request) {
        request.start();
    }

    public static void request(Request<?> request) {
        request.start();
    }

    /** GETs url and parses the reply body into type. */
    public <T> void get(String url, Class<T> type, SuccessListener<T> success, FailListener fail) {
        Request<T> request = new GetRequest<T>(url) {
        };
        request.responseType = type;
        request.successListener = success;
        request.failListener = fail;
        request.start();
    }

    public interface SuccessListener<T> {
        void onSuccess(T response);
    }

    public interface FailListener {
        void onFail(int code, String msg);
    }

    /** A failure listener under another name. */
    public interface ErrorListener extends FailListener {
    }

    /** A failure listener that also gets the "data" object of the errcode envelope (null if none). */
    public interface FailDataListener {
        void onFail(int code, String msg, org.json.JSONObject data);
    }

    /** Gets the body text of a successful reply, on the network thread. */
    public interface ResponseHandler {
        void onResponse(String response);
    }

    /** Gets the body text of a failed reply, on the network thread; true means it was handled. */
    public interface ErrorBodyHandler {
        boolean handleResponse(String body);
    }

    /** Base of the response types parsed from JSON; serializable, as screens hand them on in intents. */
    public static class Response implements java.io.Serializable {
    }

    /**
     * A request; GET unless a subclass kind says otherwise. GET and DELETE send params in the
     * query; POST and PUT send them as the JSON body, unless body is set, which is then sent
     * instead (and params go in the query).
     */
    public abstract static class Request<T> {
        private final String method;
        private final String url;
        private Type responseType;

        public final Map<String, Object> params = new LinkedHashMap<>();
        /** JSON text sent as the body (POST, PUT and DELETE). */
        public String body;
        /** Time for the whole call, in milliseconds. */
        public int timeout = DEFAULT_TIMEOUT;
        public SuccessListener<T> successListener;
        public FailListener failListener;
        /** Told of failures too, like failListener. */
        public FailListener errorListener;
        /** Gets the body text of a successful reply before the success listener does. */
        public ResponseHandler responseHandler;
        /** Told of success too, like successListener; successCallback is the same. */
        public SuccessListener<T> responseListener;
        public SuccessListener<T> successCallback;
        /** Gets the body text of a successful reply, on the main thread. */
        public SuccessListener<String> rawResponseListener;
        /** Told of failures too, like failListener. */
        public FailListener errorCallback;
        /** Told of failures too, with the envelope's data. */
        public FailDataListener failDataListener;
        /** Headers sent with this request only. */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Request(String url) {
            this("GET", url);
        }

        protected Request(String method, String url) {
            this.method = method;
            this.url = url;
        }

        final void start() {
            okhttp3.Request httpRequest;
            try {
                httpRequest = build();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "bad request " + url, e);
                fail(-1, e.getMessage());
                return;
            }
            Call call = HTTP.newCall(httpRequest);
            call.timeout().timeout(timeout, TimeUnit.MILLISECONDS);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, method + " " + url + " failed: " + e);
                    fail(-1, e.getMessage());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    String text;
                    try (ResponseBody responseBody = response.body()) {
                        text = responseBody == null ? "" : responseBody.string();
                    } catch (IOException e) {
                        Log.w(TAG, method + " " + url + " failed: " + e);
                        fail(-1, e.getMessage());
                        return;
                    }
                    handleReply(response.code(), response.message(), text);
                }
            });
        }

        private okhttp3.Request build() {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            Map<String, String> common = GroupRequest.commonParams;
            if (common != null) {
                for (Map.Entry<String, String> entry : common.entrySet()) {
                    httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            boolean jsonParams = ("POST".equals(method) || "PUT".equals(method)) && body == null;
            if (!jsonParams) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    addQuery(httpUrl, entry.getKey(), entry.getValue());
                }
            }
            String text = jsonParams ? GSON.toJson(params) : "GET".equals(method) ? null : body;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(httpUrl.build())
                    .method(method, text == null ? null : RequestBody.create(text, JSON));
            String token = GroupRequest.token;
            if (token != null && !token.isEmpty()) {
                builder.header("Authorization", "Bearer " + token);
            }
            String stateGuard = GroupRequest.stateGuard;
            if (stateGuard != null && !stateGuard.isEmpty()) {
                builder.header("State-Guard", stateGuard);
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }

        private static void addQuery(HttpUrl.Builder httpUrl, String key, Object value) {
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    httpUrl.addQueryParameter(key, String.valueOf(item));
                }
            } else if (value != null) {
                httpUrl.addQueryParameter(key, String.valueOf(value));
            }
        }

        /** Runs on the network thread. */
        private void handleReply(int status, String statusMessage, String text) {
            if (status >= 200 && status < 300) {
                ResponseHandler raw = responseHandler;
                if (raw != null) {
                    raw.onResponse(text);
                }
                SuccessListener<String> rawListener = rawResponseListener;
                if (rawListener != null) {
                    INSTANCE.mainHandler.post(() -> rawListener.onSuccess(text));
                }
                SuccessListener<T> listener = successListener;
                SuccessListener<T> second = responseListener;
                SuccessListener<T> third = successCallback;
                if (listener != null || second != null || third != null) {
                    T data;
                    try {
                        data = parse(text);
                    } catch (RuntimeException e) {
                        Log.w(TAG, method + " " + url + " reply not parsed", e);
                        fail(-2, e.getMessage());
                        return;
                    }
                    INSTANCE.mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                        if (second != null) {
                            second.onSuccess(data);
                        }
                        if (third != null) {
                            third.onSuccess(data);
                        }
                    });
                }
                return;
            }
            ErrorBodyHandler errorBodyHandler = GroupRequest.errorBodyHandler;
            if (errorBodyHandler != null && errorBodyHandler.handleResponse(text)) {
                return;
            }
            int code = status;
            String msg = statusMessage;
            org.json.JSONObject data = null;
            try {
                JsonElement element = JsonParser.parseString(text);
                if (element.isJsonObject()) {
                    JsonObject error = element.getAsJsonObject();
                    if (error.has("errcode")) {
                        code = error.get("errcode").getAsInt();
                    }
                    if (error.has("errmsg")) {
                        msg = error.get("errmsg").getAsString();
                    }
                    if (error.has("data") && error.get("data").isJsonObject()) {
                        data = new org.json.JSONObject(error.get("data").toString());
                    }
                }
            } catch (RuntimeException | org.json.JSONException ignored) {
                // Not a JSON error body: the HTTP status and message stand.
            }
            Log.w(TAG, method + " " + url + " failed: " + status + ", " + code + ", " + msg);
            fail(code, msg, data);
        }

        @SuppressWarnings("unchecked")
        private T parse(String text) {
            Type type = responseType != null ? responseType : resolveResponseType();
            if (type == String.class || type == Object.class) {
                return (T) text;
            }
            // An empty reply still gives an object, e.g. a bare SimpleHttp.Response.
            return GSON.fromJson(text.isEmpty() ? "{}" : text, type);
        }

        /** The type argument given for T by the subclass chain; String when it cannot be told. */
        private Type resolveResponseType() {
            Map<TypeVariable<?>, Type> bound = new HashMap<>();
            Class<?> type = getClass();
            while (type != Request.class) {
                Type superType = type.getGenericSuperclass();
                if (superType instanceof ParameterizedType) {
                    ParameterizedType parameterized = (ParameterizedType) superType;
                    Class<?> raw = (Class<?>) parameterized.getRawType();
                    TypeVariable<?>[] variables = raw.getTypeParameters();
                    Type[] arguments = parameterized.getActualTypeArguments();
                    for (int i = 0; i < variables.length; i++) {
                        Type argument = arguments[i];
                        if (argument instanceof TypeVariable && bound.containsKey(argument)) {
                            argument = bound.get(argument);
                        }
                        bound.put(variables[i], argument);
                    }
                    type = raw;
                } else {
                    type = (Class<?>) superType;
                }
            }
            Type result = bound.get(Request.class.getTypeParameters()[0]);
            return result == null || result instanceof TypeVariable ? String.class : result;
        }

        private void fail(int code, String msg) {
            fail(code, msg, null);
        }

        private void fail(int code, String msg, org.json.JSONObject data) {
            FailListener first = failListener;
            FailListener second = errorListener;
            FailListener third = errorCallback;
            FailDataListener withData = failDataListener;
            if (first == null && second == null && third == null && withData == null) {
                return;
            }
            INSTANCE.mainHandler.post(() -> {
                if (first != null) {
                    first.onFail(code, msg);
                }
                if (second != null) {
                    second.onFail(code, msg);
                }
                if (third != null) {
                    third.onFail(code, msg);
                }
                if (withData != null) {
                    withData.onFail(code, msg, data);
                }
            });
        }
    }

    /** A GET request. */
    public abstract static class Request2<T> extends Request<T> {
        public Request2(String url) {
            super(url);
        }

        protected Request2(String method, String url) {
            super(method, url);
        }
    }

    /** A GET request; the other kinds extend it. */
    public abstract static class BaseRequest<T> extends Request2<T> {
        public BaseRequest(String url) {
            super(url);
        }

        protected BaseRequest(String method, String url) {
            super(method, url);
        }
    }

    /**
     * A POST request. Also holds the settings shared by every request and the static ways of
     * sending one (enqueue, send, execute, submit, add and request are the same).
     */
    public abstract static class GroupRequest<T> extends BaseRequest<T> {
        /** Added to the query of every request; null for none. */
        public static Map<String, String> commonParams;
        /** Session token, sent with every request as "Authorization: Bearer <token>"; null for none. */
        public static String token;
        /** Sent with every request as the State-Guard header; null for none. */
        public static String stateGuard;
        /** Sees every failed reply first; when it returns true the request's failure listeners are not told. */
        public static ErrorBodyHandler errorBodyHandler;

        public GroupRequest(String url) {
            super("POST", url);
        }

        public static void enqueue(Request<?> request) {
            request.start();
        }

        public static void send(Request<?> request) {
            request.start();
        }

        public static void execute(Request<?> request) {
            request.start();
        }

        public static void submit(Request<?> request) {
            request.start();
        }

        public static void add(Request<?> request) {
            request.start();
        }

        public static void request(Request<?> request) {
            request.start();
        }
    }

    /** A POST request. */
    public abstract static class HttpRequest<T> extends GroupRequest<T> {
        public HttpRequest(String url) {
            super(url);
        }
    }

    /** A GET request. */
    public abstract static class GetRequest<T> extends BaseRequest<T> {
        public GetRequest(String url) {
            super(url);
        }
    }

    /** A POST request. */
    public abstract static class PostRequest<T> extends BaseRequest<T> {
        public PostRequest(String url) {
            super("POST", url);
        }
    }

    /** A POST request. */
    public abstract static class PostRequestV2<T> extends BaseRequest<T> {
        public PostRequestV2(String url) {
            super("POST", url);
        }
    }

    /** A POST request. */
    public abstract static class SimpleRequest<T> extends BaseRequest<T> {
        public SimpleRequest(String url) {
            super("POST", url);
        }
    }

    /** A PUT request. */
    public abstract static class TypedRequest<T> extends BaseRequest<T> {
        public TypedRequest(String url) {
            super("PUT", url);
        }
    }

    /** A DELETE request. */
    public abstract static class DeleteRequest<T> extends BaseRequest<T> {
        public DeleteRequest(String url) {
            super("DELETE", url);
        }
    }

    /** A DELETE request. */
    public abstract static class ResponseRequest<T> extends BaseRequest<T> {
        public ResponseRequest(String url) {
            super("DELETE", url);
        }
    }

    /** A DELETE request (ends a game being played). */
    public abstract static class ApiStartGameResponse<T> extends BaseRequest<T> {
        public ApiStartGameResponse(String url) {
            super("DELETE", url);
        }
    }
}
