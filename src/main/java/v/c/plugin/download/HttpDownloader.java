/*
 * Performs blocking HTTP and HTTPS fetches and saves responses as files. httpDownloader opens the
 * connection. For HTTPS it installs an SSLContext built from SslTrust's trust manager and a
 * HostnameMatcher. It posts a buildQuery body when parameters are given and hands the open body
 * stream to its callback. fileDownloader calls httpDownloader without parameters and copies that
 * stream into a file before reporting the File. Both work on the calling thread, and their
 * callbacks run before download returns.
 */
package v.c.plugin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import plugin.upgrade.SslTrust;
import app.dynamic.PluginUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import app.network.ApiPaths;

public class HttpDownloader {
    public static final String TAG = PluginUtils.logTag("Downloader");

    /**
     * fileDownloader reads this replaceable field at call time. Inside the loop each call reports
     * one outcome, except that an exception thrown by onSuccess is caught and then reported
     * through onError as well. A malformed URL fails in URI.create before the loop and propagates
     * to the caller instead.
     */
    public static Downloader httpDownloader = new Downloader() {
        @Override
        public void download(String requestUrl, Map<String, String> params, ResultCallback2 callback) {
            HttpURLConnection conn = null;
            requestUrl = ApiPaths.host(requestUrl);
            URI uri = URI.create(requestUrl);
            String host = null;
            HostnameMatcher matcher = new HostnameMatcher(uri.getHost());
            // Each pass opens one connection and ends the method, either by break after onSuccess
            // or by return after onError. A second pass via continue happens only when the first
            // pass fails and host is already non-empty.
            for (int i = 0; ; i++) {
                try {
                    if (i > 0 && !TextUtils.isEmpty(host) && !isIpHost(uri.getHost())) {
                        //重新拼装url，原host作为Host请求头
                        host = uri.getHost();
                        uri = rebuildUri(uri, null);
                    }
                    URLConnection urlConnection = uri.toURL().openConnection();
                    if (requestUrl.startsWith("https://")) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                        // The null check is repeated under the lock so a thread that waited there
                        // does not replace an instance another thread just created.
                        if (SslTrust.instance == null) {
                            synchronized (SslTrust.class) {
                                if (SslTrust.instance == null) {
                                    SslTrust.instance = new SslTrust();
                                }
                            }
                        }
                        SSLContext sslcontext = null;
                        TrustManager tm = SslTrust.instance.trustManager;
                        // Failures here are only printed. A missing algorithm leaves sslcontext
                        // null and a failed init leaves it uninitialized, so getSocketFactory
                        // below throws and the outer catch reports it through onError.
                        try {
                            sslcontext = SSLContext.getInstance("SSL");
                            sslcontext.init(null, new TrustManager[]{tm}, new SecureRandom());
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        httpsURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
                        httpsURLConnection.setHostnameVerifier(matcher);
                        conn = httpsURLConnection;
                    } else {
                        conn = (HttpURLConnection) urlConnection;
                    }
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(10000);
                    if (!TextUtils.isEmpty(host)) {
                        conn.setRequestProperty("Host", host);
                    }
                    // Non-empty params switch the request to POST with the buildQuery string as a
                    // UTF-8 body; null or empty params keep the default GET.
                    if (params != null && !params.isEmpty()) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        String query = buildQuery(params);
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("utf-8"));
                        out.flush();
                    }
                    int status = conn.getResponseCode();
                    // Only exactly 200 counts as success. Anything else, for example 204 or 304,
                    // is disconnected and, outside the second-pass case, reported with the URL and
                    // code.
                    if (status != 200) {  // HttpURLConnection.HTTP_OK
                        conn.disconnect();
                        if (i == 0 && !TextUtils.isEmpty(host)) {
                            continue;
                        }
                        callback.onError(new Exception("access url: " + requestUrl + " fail, response code " + status));
                        return;
                    }
                    // The connection stays open and the body stream passes to the callback, which
                    // must read and close it.
                    callback.onSuccess(new DownloadResponse(conn.getInputStream(), conn.getContentLength()));
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (i == 0 && !TextUtils.isEmpty(host)) {
                        continue;
                    }
                    callback.onError(e);
                    return;
                }
            }
        }
    };

    public static FileDownloader fileDownloader = new FileDownloader() {

        @Override
        public void download(String url, final String dir, final String fileName, final FileCallback callback) {
            // Empty url, dir or fileName, or a null httpDownloader, return without ever calling
            // the callback.
            if (TextUtils.isEmpty(url) || httpDownloader == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
                return;
            }
            try {
                httpDownloader.download(url, null, new Downloader.ResultCallback2() {
                    @Override
                    public void onSuccess(DownloadResponse response) {
                        long percent;
                        int num = 0;
                        int len = response.contentLength;
                        File downloadedFile = null;
                        File file = new File(dir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        file = new File(file, fileName);
                        FileOutputStream fos = null;
                        InputStream is = null;
                        boolean success = false;
                        try {
                            is = response.stream;
                            byte[] bt = new byte[1024];
                            // An existing file of that name is overwritten; the body is copied in
                            // 1 KB chunks until read returns -1.
                            fos = new FileOutputStream(file);
                            for (int n; (n = is.read(bt)) != -1; ) {
                                fos.write(bt, 0, n);
                                num += n;
                                percent = (num * 100L) / len;
                            }
                            fos.flush();
                            success = true;
                        } catch (Exception e) {
                            Log.e(TAG, "onFinished error!", e);// 写入文件失败
                            file.delete();
                            callback.onError(e);
                            success = false;
                        } finally {
                            PluginUtils.closeQuietly(is);
                            PluginUtils.closeQuietly(fos);
                        }
                        if (success) {
                            downloadedFile = file;
                        }
                        if (downloadedFile != null) {
                            callback.onSuccess(downloadedFile);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "onError: ", e);
                        callback.onError(e);
                    }
                });
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    };

    //验证是否为ipv4或者ipv6
    public static boolean isIpHost(String host) {
        if (TextUtils.isEmpty(host)) return false;
        if (Pattern.matches("((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){4}", host+".")) return true;
        if("::".equals(host)) return true;
        // Full IPv6 likewise needs exactly eight groups of one to four hex digits, e.g.
        // '2001:db8:0:0:0:0:0:1'.
        if (Pattern.matches("(([\\da-fA-F]{1,4}):){8}",host+":")) return true;
        // Compressed IPv6 needs exactly one '::'. The two halves are joined by one colon and must
        // form one to seven groups, so 'fe80::1' is checked as 'fe80:1'. Since split drops
        // trailing empty strings, 'fe80::' gives one part and returns false.
        String[] groups = host.split("::");
        if(groups.length!=2) return false;
        String resIPV6Regex = (groups[0]!=null&&groups[0].length()>0?groups[0]+":":"") + groups[1];
        return Pattern.matches("(([\\da-fA-F]{1,4}):){1,7}",resIPV6Regex+":");
    }

    public static class HostnameMatcher implements HostnameVerifier {
        public String host;

        public HostnameMatcher(String host) {
            this.host = host;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            // Empty hostnames are rejected. Otherwise the platform default verifier checks the
            // session against the host stored at construction, so the passed hostname matters only
            // for the emptiness test.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    }

    /**
     * Joins entries as key=value separated by '&' in the map's iteration order, without
     * URL-encoding. A map iterating a=1 then b=2 gives 'a=1&b=2'; an empty map gives an empty
     * string.
     */
    public static String buildQuery(Map<String, String> params) {
        final StringBuilder query = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                query.append("&");
            } else {
                first = false;
            }
            query.append(entry.getKey());
            query.append("=");
            query.append(entry.getValue());
        }
        return query.toString();
    }


    public static URI rebuildUri(URI uri, String ip) {
        StringBuilder sb = new StringBuilder(uri.toString().length());
        String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
        sb.append(scheme).append("://");
        if (uri.getRawUserInfo() != null) {
            sb.append(uri.getRawUserInfo()).append('@');
        }
        sb.append(ip);
        if (uri.getPort() >= 0) {
            sb.append(':').append(uri.getPort());
        }
        if (uri.getRawPath() != null) {
            sb.append(uri.getRawPath());
        }
        if (uri.getRawQuery() != null) {
            sb.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            sb.append('#').append(uri.getRawFragment());
        }
        try {
            uri = new URI(sb.toString());
        } catch (URISyntaxException e1) {
            throw new IllegalArgumentException("Invalid host format " + ip);
        }
        return uri;
    }

    /**
     * True only when an active network is reported available; no ConnectivityManager or no active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
            return false;
        }
    }
}
