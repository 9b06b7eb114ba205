package app.home;

import java.util.function.UnaryOperator;

/** Pure transformations of a climate request, selected by mode. */
public final class StateTransform implements UnaryOperator<ClimateRequest> {
    public final int mode;

    /**
     * Any int is accepted; values other than 0, 1 and 2 make apply return its input.
     */
    public StateTransform(int mode) {
        this.mode = mode;
    }

    @Override
    public ClimateRequest apply(ClimateRequest state) {
        switch (mode) {
            case 0 -> {
                // Toggle dual-zone sync.
                return new ClimateRequest(
                        state.leftTemp,
                        state.rightTemp,
                        state.leftFan,
                        state.rightFan,
                        !state.dualZone,
                        state.leftMode,
                        state.rightMode);
            }
            // Forces dualZone on whatever the input is; both zone modes are carried over.
            case 1 -> {
                // Both zones to 16.0 with fan level 7.
                return new ClimateRequest(
                        16.0f,
                        16.0f,
                        7,
                        7,
                        true,
                        state.leftMode,
                        state.rightMode);
            }
            // The right zone's values are dropped, and dualZone is left as it was.
            case 2 -> {
                // Copy the left zone to both zones.
                return new ClimateRequest(
                        state.leftTemp,
                        state.leftTemp,
                        state.leftFan,
                        state.leftFan,
                        state.dualZone,
                        state.leftMode,
                        state.leftMode);
            }
            default -> {
                // Returns the same instance, not a copy.
                return state;
            }
        }
    }
}
