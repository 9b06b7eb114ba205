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
        return request.withTempDelta(this.amount, -0.5F);
      case 1:
        return request.withTempDelta(this.amount, 0.5F);
      case 2:
        return request.withFanDelta(this.amount, -1);
      case 3:
        return request.withFanDelta(this.amount, 1);
      default:
        // cycle the air direction of zone 1 or zone 2
        StepType leftMode = request.leftMode;
        StepType rightMode = request.rightMode;
        int zone = this.amount;
        int leftFan = request.leftFan;
        int rightFan = request.rightFan;
        boolean dualZone = request.dualZone;
        float leftTemp = request.leftTemp;
        float rightTemp = request.rightTemp;
        StepType next;
        // Ordinal 0 goes to STRAIGHT, 1 to FEET and 2 to UP. Any ordinal past 2 throws.
        switch(((this.amount == 1 ? leftMode : rightMode)).ordinal()) {
          case 0:
            next = StepType.STRAIGHT;
            break;
          case 1:
            next = StepType.FEET;
            break;
          case 2:
            next = StepType.UP;
            break;
          default:
            throw new IncompatibleClassChangeError();
        }

        StepType newLeft = leftMode;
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
