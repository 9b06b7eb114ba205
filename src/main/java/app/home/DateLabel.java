/*
 * Holds a display text paired with a description. Two labels are equal only when both fields
 * match, and hashCode mixes the same two fields, so equal labels hash alike. toString passes the
 * key string "a;b" and both values to ToStringBase.
 */
package app.home;

import java.util.Objects;

/**
 * Both fields may be null; equals and hashCode handle null through Objects.
 */
public final class DateLabel extends ToStringBase {

    public final String text;
    public final String description;

    public DateLabel(String text, String description) {
        this.text = text;
        this.description = description;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof DateLabel)) return false;
        DateLabel other = (DateLabel) obj;
        return (Objects.equals(text, other.text)) && (Objects.equals(description, other.description));
    }

    @Override
    public final int hashCode() {
        // When both fields are null, the hash is 0.
        return (Objects.hashCode(text) * 31 + Objects.hashCode(description));
    }

    @Override
    public final String toString() {
        return toString("a;b", new Object[]{text, description});
    }
}
