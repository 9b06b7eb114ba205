/*
 * Lists the climate controls, each with the text command it sends and how to read its current
 * state from a status frame. Stepped controls read temperature or fan level and expect a fixed
 * step. Indexed controls read one field of the frame, either as a 0/1 toggle or as a 1 to 3 cycle
 * for the two airflow fields. matchesTransition applies readValue to the frame from before a send
 * and to a later one to decide whether the command took effect.
 */
package app.home;

import java.nio.charset.StandardCharsets;

public enum HvacControl {
    DRIVER_TEMP_DOWN("d_temp_down", true, true, -0.5f),
    DRIVER_TEMP_UP("d_temp_up", true, true, 0.5f),
    PASSENGER_TEMP_DOWN("p_temp_down", false, true, -0.5f),
    PASSENGER_TEMP_UP("p_temp_up", false, true, 0.5f),
    DRIVER_FAN_DOWN("d_wind_down", true, false, -1.0f),
    DRIVER_FAN_UP("d_wind_up", true, false, 1.0f),
    PASSENGER_FAN_DOWN("p_wind_down", false, false, -1.0f),
    PASSENGER_FAN_UP("p_wind_up", false, false, 1.0f),
    AC(2, "ac"),
    MAX_AC(5, "max_ac"),
    DRIVER_AIRFLOW(7, "d_wind_change"),
    PASSENGER_AIRFLOW(11, "p_wind_change"),
    RECIRCULATION(4, "wind"),
    ION(3, "ion"),
    DRIVER_AUTO(6, "d_wind_auto"),
    PASSENGER_AUTO(10, "p_wind_auto"),
    FRONT_DEFOG(18, "wind_front"),
    SYNC(1, "sync");

    public final String command;
    public final int index;
    public final boolean driverSide;
    public final boolean adjustsTemperature;
    public final float step;

    /**
     * Stepped controls have index -1. When adjustsTemperature is set they read temperature:
     * driverTemp for the driver, passengerTemp otherwise. Without it they read that side's fan.
     */
    HvacControl(String command, boolean driverSide, boolean adjustsTemperature, float step) {
        this.command = command;
        this.driverSide = driverSide;
        this.adjustsTemperature = adjustsTemperature;
        this.step = step;
        this.index = -1;
    }

    HvacControl(int index, String command) {
        this.command = command;
        this.index = index;
        // Among indexed controls, only DRIVER_AIRFLOW counts as driver side.
        this.driverSide = index == 7;
        this.adjustsTemperature = false;
        this.step = 0.0f;
    }

    public final byte[] toBytes() {
        // The wire form is "#0," then the command, "&" and CRLF, encoded in ASCII. For example,
        // SYNC gives #0,sync&\r\n.
        return ("#0," + this.command + "&\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    public final Float readValue(HvacFrame frame) {
        Integer num;
        if (frame == null) {
            return null;
        }
        // Indexed controls parse one field. Fields 7 and 11 are valid only as 1 to 3, the others
        // only as 0 or 1, and anything else, including non-numeric text, yields null.
        if (index >= 0) {
            try {
                int parseInt = Integer.parseInt(frame.fields.get(index));
                if (index != 7 && index != 11) {
                    if (parseInt == 0 || parseInt == 1) {
                        return Float.valueOf((float) parseInt);
                    }
                } else if (parseInt >= 1 && parseInt <= 3) {
                    return Float.valueOf((float) parseInt);
                }
            } catch (NumberFormatException e) {
            }
            return null;
        }
        if (this.adjustsTemperature) {
            return this.driverSide ? frame.driverTemp : frame.passengerTemp;
        }
        if (this.driverSide) {
            num = frame.driverFan;
        } else {
            num = frame.passengerFan;
        }
        if (num != null) {
            return Float.valueOf(num.intValue());
        }
        return null;
    }

    public final boolean isAuto() {
        return this == DRIVER_AUTO || this == PASSENGER_AUTO;
    }

    public final boolean matchesTransition(HvacFrame before, HvacFrame after) {
        Float beforeValue = readValue(before);
        if (beforeValue == null) {
            return false;
        }
        Float afterValue = readValue(after);
        // This is the value expected after the command. Auto controls expect on (1). Stepped
        // controls add their step, e.g. 22.0 + 0.5 = 22.5. Airflow cycles 1→2→3→1, e.g. (3 % 3) +
        // 1 = 1. Toggles flip, e.g. 1 − 0 = 1.
        float expected = isAuto() ? 1.0f : this.index < 0 ? beforeValue.floatValue() + this.step : (this.index == 7 || this.index == 11) ? (((int) beforeValue.floatValue()) % 3) + 1 : 1.0f - beforeValue.floatValue();
        if (afterValue != null && Math.abs(afterValue.floatValue() - expected) < 0.01f) {
            return true;
        }
        // This fallback applies to fan steps only. If that side's auto flag (field 6 or 10) went
        // from on to off and the fan level stayed within 0.01, the fan press is accepted as having
        // left auto.
        if (this.index >= 0 || this.adjustsTemperature || !Boolean.TRUE.equals(before.flagAt(this.driverSide ? 6 : 10)) || !Boolean.FALSE.equals(after.flagAt(this.driverSide ? 6 : 10))) {
            return false;
        }
        Float afterLevel = readValue(after);
        return afterLevel != null && Math.abs(afterLevel.floatValue() - beforeValue.floatValue()) < 0.01f;
    }
}
