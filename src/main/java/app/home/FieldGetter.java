package app.home;

import java.util.function.Function;

public final class FieldGetter implements Function {
  public final int field;

  public FieldGetter(int field) {
    this.field = field;
  }

  @Override
  public final Object apply(Object value) {
    int selected = this.field;
    WidgetEntry entry = (WidgetEntry)value;
    switch(selected) {
      case 0:
        return entry.className;
      default:
        return entry.label;
    }
  }
}
