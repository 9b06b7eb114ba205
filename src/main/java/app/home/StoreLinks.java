package app.home;

import java.util.Objects;

/**
 * Value object for one catalog entry. Equality, hash and text all cover the same seven fields, and
 * null fields are handled through Objects.
 */
public final class StoreLinks extends ToStringBase {
    public final String id;
    public final String title;
    public final String summary;
    public final String category;
    public final String extraUrl;
    public final String playStoreUrl;
    public final String appStoreUrl;

    public StoreLinks(String id, String title, String summary, String category, String extraUrl, String playStoreUrl, String appStoreUrl) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.category = category;
        this.extraUrl = extraUrl;
        this.playStoreUrl = playStoreUrl;
        this.appStoreUrl = appStoreUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StoreLinks)) return false;
        StoreLinks other = (StoreLinks) o;
        return Objects.equals(this.id, other.id) && Objects.equals(this.title, other.title)
                && Objects.equals(this.summary, other.summary)
                && Objects.equals(this.category, other.category)
                && Objects.equals(this.extraUrl, other.extraUrl)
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
        result = (Objects.hashCode(this.category) + result) * 31;
        result = (Objects.hashCode(this.extraUrl) + result) * 31;
        result = (Objects.hashCode(this.playStoreUrl) + result) * 31;
        return Objects.hashCode(this.appStoreUrl) + result;
    }

    @Override
    public String toString() {
        // The seven values pair by position with labels a to g, so the order here must match the
        // field order of the label string.
        Object[] values = new Object[]{this.id, this.title, this.summary, this.category, this.extraUrl, this.playStoreUrl, this.appStoreUrl};
        String[] names;
        if ("a;b;c;d;e;f;g".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c;d;e;f;g".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(StoreLinks.class, builder, "[");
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
