/*
 * Immutable pair of an object and an int index with value-based equality: two pairs are equal when
 * their indexes match and their values are equal by Objects.equals, nulls included.
 */
package app.home;

import java.util.Objects;

public final class ValuePair extends ToStringBase {
   public final Object value;
   public final int index;

   public ValuePair(Object value, int index) {
      this.value = value;
      this.index = index;
   }

   @Override
   public final boolean equals(Object o) {
      return o instanceof ValuePair && this.index == ((ValuePair)o).index && Objects.equals(this.value, ((ValuePair)o).value);
   }

   @Override
   public final int hashCode() {
      // Example: index 2 with a null value gives 31 * 2 + 0 = 62.
      return 31 * this.index + Objects.hashCode(this.value);
   }

   @Override
   public final String toString() {
      // Prints value under the name a and index under the name b after the class name prefix, for
      // example a=x, b=3.
      Object[] objects = new Object[]{this.value, this.index};
      String[] names;
      if ("a;b".length() == 0) {
         names = new String[0];
      } else {
         names = "a;b".split(";");
      }
      StringBuilder builder = new StringBuilder();
      ToStringBase.appendClassName(ValuePair.class, builder, "[");
      for (int i = 0; i < names.length; i++) {
         builder.append(names[i]);
         builder.append("=");
         builder.append(objects[i]);
         if (i != names.length - 1) {
            builder.append(", ");
         }
      }
      return builder.append("]").toString();
   }
}
