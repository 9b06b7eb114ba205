/*
 * Holds one shared ZoneId, fixed to Asia/Ho_Chi_Minh, for time calculations.
 */
package app.home;

import java.time.ZoneId;

public abstract class TimeConfig {

    public static final ZoneId zone = ZoneId.of("Asia/Ho_Chi_Minh");
}
