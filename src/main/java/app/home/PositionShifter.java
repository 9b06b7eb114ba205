package app.home;

import java.util.function.UnaryOperator;

public final class PositionShifter implements UnaryOperator {
  public final int mode;
  public final int amount;

  /**
   * The argument order is amount then mode, the reverse of the field order.
   */
  public PositionShifter(int amount, int mode) {
    this.mode = mode;
    this.amount = amount;
  }

  @Override
  public final Object apply(Object value) {
    int selected = this.mode;
    ClimateRequest request = (ClimateRequest)value;
    switch(selected) {
      case 0:
        return request.adjustTemp(this.amount, -0.5F);
      case 1:
        return request.adjustTemp(this.amount, 0.5F);
      case 2:
        return request.adjustFan(this.amount, -1);
      case 3:
        return request.adjustFan(this.amount, 1);
      default:
        // cycle the air direction of zone 1 or zone 2
        AirflowDirection leftMode = request.zone1Airflow;
        AirflowDirection rightMode = request.zone2Airflow;
        int zone = this.amount;
        int leftFan = request.zone1Fan;
        int rightFan = request.zone2Fan;
        boolean dualZone = request.powerOn;
        float leftTemp = request.zone1Temp;
        float rightTemp = request.zone2Temp;
        AirflowDirection next;
        // Ordinal 0 goes to STRAIGHT, 1 to FEET and 2 to UP. Any ordinal past 2 throws.
        switch(((this.amount == 1 ? leftMode : rightMode)).ordinal()) {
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

        AirflowDirection newLeft = leftMode;
        if (zone == 1) {
          newLeft = next;
        }

        // A zone other than 1 or 2 returns an unchanged copy.
        if (this.amount == 2) {
          rightMode = next;
        }

        return new ClimateRequest(leftTemp, rightTemp, leftFan, rightFan, dualZone, newLeft, rightMode);
    }
  }
}
