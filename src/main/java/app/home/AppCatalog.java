/*
 * Parses a JSON catalog string into a revision and a read-only list of CatalogApp entries,
 * checking every field before anything is kept. The root must have schema 1, a revision of at most
 * 64 characters and at most 24 apps. Each app needs a unique id, a title with a visible character,
 * bounded title and summary lengths, HTTPS icon and QR links under the catalog asset path, and
 * optional store links on the expected store host. Missing or mistyped keys throw JSONException,
 * and broken rules throw IllegalArgumentException, so no partial catalog is ever built.
 */
package app.home;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppCatalog {
    public final String revision;
    public final List<CatalogApp> apps;

    public AppCatalog(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.getInt("schema") != 1) {
            throw new IllegalArgumentException("Catalog schema");
        }
        this.revision = root.getString("revision");
        if (this.revision.length() > 64) {
            throw new IllegalArgumentException("Catalog revision");
        }
        JSONArray rawApps = root.getJSONArray("apps");
        if (rawApps.length() > 24) {
            throw new IllegalArgumentException("Catalog too large");
        }
        // The entries keep input order. The ids set catches duplicates because add returns false
        // for an id already seen, so ["maps", "maps"] fails on the second item.
        ArrayList entries = new ArrayList();
        HashSet ids = new HashSet();
        // The label lets the scan below jump straight to the next item once a visible character is
        // found. Leaving the while loop normally therefore means the title has none.
        items:
        for (int i = 0; i < rawApps.length(); i++) {
            JSONObject item = rawApps.getJSONObject(i);
            String id = item.getString("id");
            String title = item.getString("title");
            String summary = item.getString("summary");
            // String.matches needs the whole id to match, so it must be 1 to 48 characters of
            // lowercase letters, digits or hyphens.
            if (!id.matches("[a-z0-9-]{1,48}") || !ids.add(id)) {
                throw new IllegalArgumentException("Catalog item");
            }
            int length = title.length();
            int index = 0;
            // Steps by code point so a surrogate pair is tested as one character. For "  Maps",
            // indexes 0 and 1 are whitespace, and index 2 triggers the checks and adds the entry.
            while (index < length) {
                int codePoint = title.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    // The limits count UTF-16 chars, not code points.
                    if (title.length() > 64 || summary.length() > 180) {
                        throw new IllegalArgumentException("Catalog item");
                    }
                    // A missing store key becomes "", which parseStoreUrl returns unchanged, so
                    // either store link may be absent.
                    String androidUrl = parseStoreUrl(item.optString("android", ""), "play.google.com");
                    String iosUrl = parseStoreUrl(item.optString("ios", ""), "apps.apple.com");
                    entries.add(new CatalogApp(id, title, summary, parseAssetUrl(item.getString("icon")), parseAssetUrl(item.getString("qr")), androidUrl, iosUrl));
                    continue items;
                }
                index += Character.charCount(codePoint);
            }
            // A title that is empty or only whitespace is rejected
            throw new IllegalArgumentException("Catalog item");
        }
        // The list is copied and then wrapped, so callers get a list they cannot modify.
        this.apps = Collections.unmodifiableList(new ArrayList(entries));
    }

    /**
     * Accepts only https with a host, no user info, and either no port or port 443. For example,
     * port 8443 is rejected. Any failure, including a URI syntax error, surfaces as the same
     * "Catalog URL" exception.
     */
    public static URI parseHttpsUri(String url) {
        try {
            URI uri = new URI(url);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null || (uri.getPort() != -1 && uri.getPort() != 443)) {
                throw new IllegalArgumentException();
            }
            return uri;
        } catch (Exception ignored) {
            throw new IllegalArgumentException("Catalog URL");
        }
    }

    public static String parseAssetUrl(String url) {
        URI uri = parseHttpsUri(url);
        // The host must be the catalog asset host (case-insensitive), with no fragment and a path
        // under /assets/catalog/. toASCIIString percent-encodes any non-ASCII characters.
        if (!"catalog.example".equalsIgnoreCase(uri.getHost()) || uri.getFragment() != null || !uri.getPath().startsWith("/assets/catalog/")) {
            throw new IllegalArgumentException("Catalog asset");
        }
        return uri.toASCIIString();
    }

    public static String parseStoreUrl(String url, String host) {
        if (url.isEmpty()) {
            return "";
        }
        URI uri = parseHttpsUri(url);
        // The Play host needs exactly the details path. The Apple host needs
        // /app/<name>/id<digits>, with an optional two-letter lowercase region, so
        // "/us/app/maps/id123" passes and "/app/maps/id12a" fails.
        if (!host.equalsIgnoreCase(uri.getHost()) || uri.getFragment() != null || (host.equals("play.google.com") && !uri.getPath().equals("/store/apps/details")) || (host.equals("apps.apple.com") && !uri.getPath().matches("/(?:[a-z]{2}/)?app/[^/]+/id[0-9]+"))) {
            throw new IllegalArgumentException("Store link");
        }
        return uri.toASCIIString();
    }
}
