/*
 * Function that takes a ClimateRequest and returns an adjusted one for one zone. Modes 0 to 3 step
 * the temperature by 0.5 or the fan by 1, down or up, through the request's adjust methods. Any
 * other mode cycles that zone's airflow direction and builds a new ClimateRequest with all other
 * fields copied.
 */
package app.home;

import java.util.function.UnaryOperator;

/**
 * Raw UnaryOperator; the cast in apply throws ClassCastException for any argument that is not a
 * ClimateRequest.
 */
public final class ClimateAdjuster implements UnaryOperator {
  public final int mode;
  public final int zone;

  /**
   * The argument order is zone then mode, the reverse of the field order.
   */
  public ClimateAdjuster(int zone, int mode) {
    this.mode = mode;
    this.zone = zone;
  }

  @Override
  public final Object apply(Object value) {
    ClimateRequest request = (ClimateRequest)value;
    // Even modes below 4 step down and odd ones step up; 4 or more, and any negative mode, take
    // the airflow branch.
    switch(mode) {
      case 0:
        return request.adjustTemp(this.zone, -0.5F);
      case 1:
        return request.adjustTemp(this.zone, 0.5F);
      case 2:
        return request.adjustFan(this.zone, -1);
      case 3:
        return request.adjustFan(this.zone, 1);
      default:
        // cycle the air direction of zone 1 or zone 2
        AirflowDirection leftAirflow = request.zone1Airflow;
        AirflowDirection rightAirflow = request.zone2Airflow;
        AirflowDirection next;
        // Ordinal 0 goes to STRAIGHT, 1 to FEET and 2 to UP. Any ordinal past 2 throws.
        switch(((this.zone == 1 ? leftAirflow : rightAirflow)).ordinal()) {
          case 0:
            next = AirflowDirection.STRAIGHT;
            break;
          case 1:
            next = AirflowDirection.FEET;
            break;
          case 2:
            next = AirflowDirection.UP;
            break;
          default:
            throw new IncompatibleClassChangeError();
        }

        // Each zone either takes next or keeps its old direction, and both go into the new
        // request.
        AirflowDirection newLeft = leftAirflow;
        if (zone == 1) {
          newLeft = next;
        }

        // A zone other than 1 or 2 returns an unchanged copy.
        if (this.zone == 2) {
          rightAirflow = next;
        }

        return new ClimateRequest(request.zone1Temp, request.zone2Temp, request.zone1Fan, request.zone2Fan, request.powerOn, newLeft, rightAirflow);
    }
  }
}
