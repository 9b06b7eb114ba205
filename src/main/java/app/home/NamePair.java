package app.home;

import java.util.Objects;

/**
 * Both fields may be null; equals and hashCode handle null through Objects.
 */
public final class NamePair extends ToStringBase {

    public final String key;
    public final String value;

    public NamePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof NamePair)) return false;
        NamePair other = (NamePair) obj;
        return (Objects.equals(key, other.key)) && (Objects.equals(value, other.value));
    }

    @Override
    public final int hashCode() {
        // When both fields are null, the hash is 0.
        return (Objects.hashCode(key) * 31 + Objects.hashCode(value));
    }

    @Override
    public final String toString() {
        return toString("a;b", new Object[]{key, value});
    }
}
