package app.network;

import app.plugin.account.AccountPref;

import java.util.Locale;

/**
 * Where the app's servers are: the game API, the web pages (H5) and the push socket. They are read
 * from Java system properties, so that runs and tests can point the app at a server of their own:
 * <ul>
 * <li>cloudgame.server: API base URL, default http://127.0.0.1:8080 (a stand-in on this machine);
 * <li>cloudgame.web: web page base URL, default the API base;
 * <li>cloudgame.push: push socket URL, default the API base with ws:// (wss://) for http(s)://;
 * <li>cloudgame.test: whether these are test servers, default true;
 * <li>cloudgame.hosts: where the other hosts the code names (report, metrics, plugin and upgrade
 * hosts) are served, default the API base; see {@link #host}.
 * </ul>
 * Every method call reads them again; the public fields hold what the last read found (at class
 * load, or at the last method call).
 */
public final class ApiPaths {
    public static final ApiPaths INSTANCE = new ApiPaths();
    public static final ApiPaths instance = INSTANCE;

    /** API base URL, without a trailing slash. */
    public static String baseUrl;
    /** The endpoints in use; the three names hold the same object. */
    public static DownloadEndpoints selected;
    public static DownloadEndpoints endpoints;
    public static DownloadEndpoints env;

    static {
        refresh();
    }

    private ApiPaths() {
    }

    /** The API base URL followed by path, in which args (if any) fill the format specifiers. */
    public static String format(String path, Object... args) {
        refresh();
        return baseUrl + (args.length == 0 ? path : String.format(Locale.US, path, args));
    }

    /** Same as {@link #format}; so are url, buildUrl, getUrl and resolve. */
    public static String build(String path, Object... args) {
        return format(path, args);
    }

    public static String url(String path, Object... args) {
        return format(path, args);
    }

    public static String buildUrl(String path, Object... args) {
        return format(path, args);
    }

    public static String getUrl(String path, Object... args) {
        return format(path, args);
    }

    public static String resolve(String path, Object... args) {
        return format(path, args);
    }

    /**
     * A URL of another host the code names, pointed at the cloudgame.hosts setting: its scheme and
     * host give way to that base; a URL without a path keeps the host's first name as its path.
     */
    public static String host(String url) {
        refresh();
        String base = DownloadEndpoints.trimSlash(System.getProperty("cloudgame.hosts", baseUrl));
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        return base + (slash >= 0 ? rest.substring(slash) : "/" + rest.split("[.-]")[0]);
    }

    /** The session token sent with API requests: the one the last login stored, or null. */
    public static String sessionToken() {
        refresh();
        String token = AccountPref.getInstance().getToken();
        return token.isEmpty() ? null : token;
    }

    private static void refresh() {
        DownloadEndpoints current = DownloadEndpoints.read();
        baseUrl = current.apiBase;
        selected = current;
        endpoints = current;
        env = current;
    }

    /** The server endpoints in use. */
    public static final class DownloadEndpoints {
        /** API base URL, without a trailing slash; apiHost is the same. */
        public static String baseUrl;
        public static String apiHost;
        /** Web page from which the app can be downloaded. */
        public static String downloadPageUrl;

        static {
            read();
        }

        /** API base URL, without a trailing slash. */
        public final String apiBase;
        /** Web page base URL, with a trailing slash, for appending "#/route". */
        public final String webBase;
        /** Web page base URL, without a trailing slash. */
        public final String webUrl;
        /** Push socket URL. */
        public final String pushUrl;
        public final boolean isTest;

        private DownloadEndpoints(String apiBase, String webUrl, String pushUrl, boolean isTest) {
            this.apiBase = apiBase;
            this.webBase = webUrl + "/";
            this.webUrl = webUrl;
            this.pushUrl = pushUrl;
            this.isTest = isTest;
        }

        /** Reads the properties, sets the static fields and returns the endpoints. */
        private static DownloadEndpoints read() {
            String api = trimSlash(System.getProperty("cloudgame.server", "http://127.0.0.1:8080"));
            String web = trimSlash(System.getProperty("cloudgame.web", api));
            String push = System.getProperty("cloudgame.push",
                    api.startsWith("http") ? "ws" + api.substring("http".length()) : api);
            boolean test = Boolean.parseBoolean(System.getProperty("cloudgame.test", "true"));
            baseUrl = api;
            apiHost = api;
            downloadPageUrl = web + "/download";
            return new DownloadEndpoints(api, web, push, test);
        }

        private static String trimSlash(String url) {
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }
}
