/*
 * Maps a WidgetEntry to its appName when field is 0, and to its label for any other field value.
 */
package app.home;

import java.util.function.Function;

public final class FieldGetter implements Function {
  public final int field;

  public FieldGetter(int field) {
    this.field = field;
  }

  @Override
  public final Object apply(Object value) {
    WidgetEntry entry = (WidgetEntry)value;
    switch(field) {
      case 0:
        return entry.appName;
      default:
        return entry.label;
    }
  }
}
