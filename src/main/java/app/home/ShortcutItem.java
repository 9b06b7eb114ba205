/*
 * Value type for one launcher shortcut: component, display label and icon. Equality and hashing
 * use all three fields, so two items are interchangeable only when component, label and icon all
 * match. toString prints them under the short keys a, b and c.
 */
package app.home;

import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class ShortcutItem extends ToStringBase {
  public final ComponentName component;
  public final String label;
  public final Drawable icon;

  public ShortcutItem(ComponentName component, String label, BitmapDrawable icon) {
    this.component = component;
    this.label = label;
    this.icon = icon;
  }

  @Override
  public final boolean equals(Object other) {
    boolean result = false;
    if (other instanceof ShortcutItem) {
      ShortcutItem item = (ShortcutItem)other;
      if (Objects.equals(this.component, item.component)) {
        if (Objects.equals(this.label, item.label)) {
          if (Objects.equals(this.icon, item.icon)) {
            result = true;
          }
        }
      }
    }

    return result;
  }

  @Override
  public final int hashCode() {
    int componentHash = Objects.hashCode(this.component);
    int labelHash = Objects.hashCode(this.label);
    int iconHash = Objects.hashCode(this.icon);
    // Standard 31-multiplier combination: hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
    return (componentHash * 31 + labelHash) * 31 + iconHash;
  }

  @Override
  public final String toString() {
    Object[] values = new Object[]{this.component, this.label, this.icon};
    String[] names;
    if ("a;b;c".length() == 0) {
      names = new String[0];
    } else {
      names = "a;b;c".split(";");
    }

    StringBuilder builder = new StringBuilder();
    ToStringBase.appendClassName(ShortcutItem.class, builder, "[");
    // Names and values are paired by position, for example "a=<component>, b=<label>, c=<icon>"
    // inside the class-name brackets.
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
