/*
 * Immutable pair holding a TextView and a SwitchView, with equality, hashing and printing over
 * both fields.
 */
package app.home;

import android.widget.TextView;

import java.util.Objects;

/**
 * A value pair, equal only when both fields are equal.
 */
public final class SettingRow extends ToStringBase {
    public final TextView textView;
    public final SwitchView switchView;

    public SettingRow(TextView textView, SwitchView switchView) {
        this.textView = textView;
        this.switchView = switchView;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof SettingRow) {
            SettingRow pair = (SettingRow) other;
            // Objects.equals lets two null fields match; for the TextView this means identity,
            // since Android views keep Object.equals.
            if (Objects.equals(this.textView, pair.textView) && Objects.equals(this.switchView, pair.switchView)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // 31 * hash(textView) + hash(state), consistent with equals. A null field contributes 0.
        int hash = Objects.hashCode(this.textView) * 31;
        // Example: a textView hash of 5 and a switchView hash of 7 give 5*31+7 = 162.
        return Objects.hashCode(this.switchView) + hash;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[2];
        // i starts at 0 here and serves as the loop index below.
        int i = 0;
        values[0] = this.textView;
        values[1] = this.switchView;
        String[] names;
        // "a;b" splits into ["a", "b"], and each name is paired with the value at the same index.
        // A new field needs both a name and a value.
        if ("a;b".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b".split(";");
        }
        Class<SettingRow> type = SettingRow.class;
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(type, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            // A null field prints as null, because StringBuilder.append(Object) writes the text
            // null.
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        // The output has the form a=..., b=... followed by ], after whatever appendClassName
        // wrote.
        return builder.append("]").toString();
    }
}
