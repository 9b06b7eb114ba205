/*
 * Holds an id, title, summary and four URL strings for one catalog entry, all set once by the
 * constructor. Because equals and hashCode agree field by field, instances work as map keys and
 * set members.
 */
package app.home;

import java.util.Objects;

/**
 * Value object for one catalog entry. Equality, hash and text all cover the same seven fields, and
 * null fields are handled through Objects.
 */
public final class CatalogApp extends ToStringBase {
    public final String id;
    public final String title;
    public final String summary;
    public final String iconUrl;
    public final String qrUrl;
    public final String playStoreUrl;
    public final String appStoreUrl;

    /**
     * Arguments are stored as given, nulls included; nothing is checked.
     */
    public CatalogApp(String id, String title, String summary, String iconUrl, String qrUrl, String playStoreUrl, String appStoreUrl) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.iconUrl = iconUrl;
        this.qrUrl = qrUrl;
        this.playStoreUrl = playStoreUrl;
        this.appStoreUrl = appStoreUrl;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. The class is final, so no
        // subclass can break the symmetry of equals.
        if (!(o instanceof CatalogApp)) return false;
        CatalogApp other = (CatalogApp) o;
        return Objects.equals(this.id, other.id) && Objects.equals(this.title, other.title)
                && Objects.equals(this.summary, other.summary)
                && Objects.equals(this.iconUrl, other.iconUrl)
                && Objects.equals(this.qrUrl, other.qrUrl)
                && Objects.equals(this.playStoreUrl, other.playStoreUrl)
                && Objects.equals(this.appStoreUrl, other.appStoreUrl);
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31. Adding or removing a field
        // means updating equals, hashCode and toString together.
        int result = Objects.hashCode(this.id) * 31;
        result = (Objects.hashCode(this.title) + result) * 31;
        result = (Objects.hashCode(this.summary) + result) * 31;
        result = (Objects.hashCode(this.iconUrl) + result) * 31;
        result = (Objects.hashCode(this.qrUrl) + result) * 31;
        result = (Objects.hashCode(this.playStoreUrl) + result) * 31;
        return Objects.hashCode(this.appStoreUrl) + result;
    }

    @Override
    public String toString() {
        // The seven values pair by position with labels a to g, so the order here must match the
        // field order of the label string.
        Object[] values = new Object[]{this.id, this.title, this.summary, this.iconUrl, this.qrUrl, this.playStoreUrl, this.appStoreUrl};
        String[] names;
        if ("a;b;c;d;e;f;g".length() == 0) {
            names = new String[0];
        } else {
            // Splitting on ";" gives the seven labels in field order.
            names = "a;b;c;d;e;f;g".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(CatalogApp.class, builder, "[");
        // For an entry with only id "x" set, the output is whatever appendClassName writes, then
        // "[a=x, b=null, ... g=null]"; null values print as "null".
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
