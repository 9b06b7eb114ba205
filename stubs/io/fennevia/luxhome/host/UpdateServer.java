/*
 * Serves a computed manifest and the given APK over loopback HTTPS, then plays DownloadManager and
 * the package parser by hand: plugIn prepares the signer and the feed setting, and deliver fetches
 * from this server, writes the file and attaches package info only for a whole, genuine body.
 * Unlike Android's DownloadManager, no download moves until deliver is called.
 */
package io.fennevia.luxhome.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.fennevia.luxhome.UpdateFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A plain stand-in for the Lux Home update server, which cannot run here, and for the parts of
 * Android the update path needs that Robolectric does not play: DownloadManager's transfer and the
 * package parser's reading of the downloaded APK. The server is an HTTPS server on loopback with a
 * self-signed certificate the JVM is made to trust. It serves the manifest it computes from the APK
 * it is given (size and SHA-256 of the bytes; package, version and minSdk of the APK's info) and
 * the APK itself; /hop/N answers with N redirects before the manifest.
 */
public final class UpdateServer {
    /** The bytes served; the manifest is computed from them at each request. */
    public final byte[] apk;
    /** What Android's parser reads from the APK as given: this package, signed with the installed app's key. */
    public final PackageInfo info;
    public final String feedUrl;
    public volatile int manifestRequests;
    private final String genuineSha256;
    private final HttpsServer https;

    private UpdateServer(byte[] apk, PackageInfo info) throws Exception {
        this.apk = apk;
        this.info = info;
        genuineSha256 = sha256(apk);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(loopback.getHostAddress()).build();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build().sslContext()));
        https.createContext("/", this::serve);
        https.start();
        String host = loopback.getHostAddress();
        feedUrl = "https://" + host + ":" + https.getAddress().getPort() + "/stable.json";
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((name, session) -> name.equals(host));
    }

    /**
     * Starts the server for this APK, points the feed setting (lux_updates/feed) at it and makes the
     * JVM trust it. The APK is taken as signed with the installed app's key (one is made for the
     * installed app if it has no signer).
     */
    public static UpdateServer plugIn(Context context, byte[] apk, long versionCode, String versionName, int minSdk) throws Exception {
        PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Signature[] signers = installed.signingInfo == null ? null : installed.signingInfo.getApkContentsSigners();
        if (signers == null || signers.length == 0) {
            byte[] releaseKey = new HeldCertificate.Builder().commonName("Lux Home").build().certificate().getEncoded();
            installed.signingInfo = new SigningInfo();
            shadowOf(installed.signingInfo).setSignatures(new Signature[] {new Signature(releaseKey)});
        }
        PackageInfo info = new PackageInfo();
        info.packageName = context.getPackageName();
        info.setLongVersionCode(versionCode);
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.minSdkVersion = minSdk;
        info.signingInfo = installed.signingInfo;
        UpdateServer server = new UpdateServer(apk, info);
        context.getSharedPreferences("lux_updates", Context.MODE_PRIVATE).edit().putString("feed", server.feedUrl).commit();
        return server;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/hop/")) {
            // Each hop lowers the count by one, so /hop/3 redirects to /hop/2, then /hop/1, then
            // the manifest; a path with no number after /hop/ throws from parseInt.
            int left = Integer.parseInt(path.substring(5));
            exchange.getResponseHeaders().set("Location", left > 1 ? "/hop/" + (left - 1) : "/stable.json");
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/stable.json")) {
            manifestRequests++;
            String base = feedUrl.substring(0, feedUrl.lastIndexOf('/'));
            body = new JSONObject(Map.of("schema", 1, "packageName", info.packageName,
                    "versionCode", info.getLongVersionCode(), "versionName", info.versionName,
                    "sizeBytes", apk.length, "minSdk", info.applicationInfo.minSdkVersion,
                    "apkUrl", base + "/lux-home-" + info.getLongVersionCode() + ".apk",
                    "sha256", sha256(apk), "notes", "Bản " + info.versionName))
                    .toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (path.equals("/lux-home-" + info.getLongVersionCode() + ".apk")) {
            body = apk.clone();
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        if (body != null) {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * DownloadManager's part for download id: fetches its URI and writes up to {@code upTo} bytes to its
     * destination, with the progress DownloadManager reports; the whole body marks it successful.
     * Android's parser reads package info only from the genuine APK's bytes.
     */
    public void deliver(Context context, long id, long upTo) throws Exception {
        DownloadManager.Request request = shadowOf(context.getSystemService(DownloadManager.class)).getRequest(id);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        byte[] body;
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            body = in.readAllBytes();
        }
        int length = (int) Math.min(upTo, body.length);
        File destination = new File(download.getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(body, 0, length);
        }
        download.setTotalSize(body.length);
        download.setBytesSoFar(length);
        download.setStatus(length == body.length ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
        // Android's parser would read the file itself; here package info exists only for the
        // destination, verified.tmp and the verified file, and only when the full body hashes to
        // the genuine APK, so a partial or altered download parses as nothing.
        if (length == body.length && sha256(body).equals(genuineSha256)) {
            File verified = UpdateFileProvider.getVerifiedApkFile(context);
            for (File file : new File[] {destination, new File(verified.getParentFile(), "verified.tmp"), verified}) {
                shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
            }
        }
    }

    public void stop() {
        https.stop(0);
    }

    private static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
