package app.home;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any broken rule throws: JSONException for missing or mistyped fields, IllegalArgumentException
 * for the catalog rules.
 */
public final class AppCatalog {
    public final String revision;
    public final List<StoreLinks> apps;

    public AppCatalog(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        // Only schema 1 is accepted. The revision may be at most 64 chars and the catalog at most
        // 24 apps.
        if (jSONObject.getInt("schema") != 1) {
            throw new IllegalArgumentException("Catalog schema");
        }
        this.revision = jSONObject.getString("revision");
        if (this.revision.length() > 64) {
            throw new IllegalArgumentException("Catalog revision");
        }
        JSONArray jSONArray = jSONObject.getJSONArray("apps");
        if (jSONArray.length() > 24) {
            throw new IllegalArgumentException("Catalog too large");
        }
        ArrayList arrayList = new ArrayList();
        HashSet hashSet = new HashSet();
        items:
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            String string = jSONObject2.getString("id");
            String string2 = jSONObject2.getString("title");
            String string3 = jSONObject2.getString("summary");
            // Ids are 1 to 48 lowercase letters, digits or hyphens, and they must be unique. A
            // duplicate throws instead of being skipped.
            if (!string.matches("[a-z0-9-]{1,48}") || !hashSet.add(string)) {
                throw new IllegalArgumentException("Catalog item");
            }
            int length = string2.length();
            int i2 = 0;
            // Scans code points until it finds a non-whitespace one. Only then are the lengths
            // checked and the item added, and continue skips the throw below.
            while (i2 < length) {
                int iCodePointAt = string2.codePointAt(i2);
                if (!Character.isWhitespace(iCodePointAt)) {
                    if (string2.length() > 64 || string3.length() > 180) {
                        throw new IllegalArgumentException("Catalog item");
                    }
                    // Store links are optional. A missing or empty value gives "".
                    String androidUrl = parseStoreUrl(jSONObject2.optString("android", ""), "play.google.com");
                    String iosUrl = parseStoreUrl(jSONObject2.optString("ios", ""), "apps.apple.com");
                    arrayList.add(new StoreLinks(string, string2, string3, parseAssetUrl(jSONObject2.getString("icon")), parseAssetUrl(jSONObject2.getString("qr")), androidUrl, iosUrl));
                    continue items;
                }
                i2 += Character.charCount(iCodePointAt);
            }
            // A title that is empty or only whitespace is rejected
            throw new IllegalArgumentException("Catalog item");
        }
        // Callers get an unmodifiable copy.
        this.apps = Collections.unmodifiableList(new ArrayList(arrayList));
    }

    /**
     * Accepts https only, with a host, no user info, and port absent or 443. Every failure,
     * including a syntax error, becomes "Catalog URL".
     */
    public static URI parseHttpsUri(String str) {
        try {
            URI uri = new URI(str);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null || (uri.getPort() != -1 && uri.getPort() != 443)) {
                throw new IllegalArgumentException();
            }
            return uri;
        } catch (Exception unused) {
            throw new IllegalArgumentException("Catalog URL");
        }
    }

    public static String parseAssetUrl(String str) {
        URI uriParseHttpsUri = parseHttpsUri(str);
        // Assets must be on catalog.example, under /assets/catalog/, and without a fragment.
        if (!"catalog.example".equalsIgnoreCase(uriParseHttpsUri.getHost()) || uriParseHttpsUri.getFragment() != null || !uriParseHttpsUri.getPath().startsWith("/assets/catalog/")) {
            throw new IllegalArgumentException("Catalog asset");
        }
        return uriParseHttpsUri.toASCIIString();
    }

    public static String parseStoreUrl(String str, String str2) {
        if (str.isEmpty()) {
            return "";
        }
        URI uriParseHttpsUri = parseHttpsUri(str);
        // A Play link needs the exact path /store/apps/details. An App Store path takes an
        // optional two-letter region, for example /us/app/name/id123.
        if (!str2.equalsIgnoreCase(uriParseHttpsUri.getHost()) || uriParseHttpsUri.getFragment() != null || (str2.equals("play.google.com") && !uriParseHttpsUri.getPath().equals("/store/apps/details")) || (str2.equals("apps.apple.com") && !uriParseHttpsUri.getPath().matches("/(?:[a-z]{2}/)?app/[^/]+/id[0-9]+"))) {
            throw new IllegalArgumentException("Store link");
        }
        return uriParseHttpsUri.toASCIIString();
    }
}
