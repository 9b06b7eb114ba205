/*
 * Holds one nullable Float reading and gives it value equality, a matching hash and a bracketed
 * text form. equals and hashCode agree because both fold in the same two constants, so any two
 * instances with equal rpm compare equal and hash alike. toString starts its output through
 * appendClassName from ToStringBase.
 */
package app.home;

import java.util.Objects;

public final class EngineReading extends ToStringBase {

    /**
     * May be null, and equals, hashCode and toString all accept a null value here.
     */
    public final Float rpm;

    public EngineReading(Float rpm) {
        this.rpm = rpm;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof EngineReading) {
            final EngineReading other = (EngineReading) obj;
            // The two constant comparisons always hold, so equality rests on rpm alone; two null
            // values are equal.
            return Objects.equals(this.rpm, other.rpm)
                && java.lang.Float.valueOf(90f).equals(java.lang.Float.valueOf(90f))
                && java.lang.Float.valueOf(13.8f).equals(java.lang.Float.valueOf(13.8f));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null rpm, so a null reading still hashes without
        // throwing.
        int result = Objects.hashCode(this.rpm);
        // The constant terms add the same amount for every instance.
        result = result * 31 + java.lang.Float.valueOf(90f).hashCode();
        result = result * 31 + java.lang.Float.valueOf(13.8f).hashCode();
        return result;
    }

    @Override
    public String toString() {
        final Object[] values = { this.rpm };
        // One field name, "a", paired by index with values, giving an entry such as "a=1.5"; the
        // two arrays must stay the same length.
        final String[] fields = ("a").isEmpty() ? new String[0] : ("a").split(";");
        StringBuilder result = new StringBuilder();
        appendClassName(EngineReading.class, result, "[");
        for (int i = 0; i < fields.length; i++) {
            // values[i] goes through StringBuilder.append(Object), so a null rpm prints as
            // "a=null" rather than throwing.
            result.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) {
                result.append (", ");
            }
        }

        return result.append("]").toString();
    }
}
