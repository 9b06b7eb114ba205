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
                        state.zone1Temp,
                        state.zone2Temp,
                        state.zone1Fan,
                        state.zone2Fan,
                        !state.powerOn,
                        state.zone1Airflow,
                        state.zone2Airflow);
            }
            // Forces powerOn on whatever the input is; both zone modes are carried over.
            case 1 -> {
                // Both zones to 16.0 with fan level 7.
                return new ClimateRequest(
                        16.0f,
                        16.0f,
                        7,
                        7,
                        true,
                        state.zone1Airflow,
                        state.zone2Airflow);
            }
            // The right zone's values are dropped, and powerOn is left as it was.
            case 2 -> {
                // Copy the left zone to both zones.
                return new ClimateRequest(
                        state.zone1Temp,
                        state.zone1Temp,
                        state.zone1Fan,
                        state.zone1Fan,
                        state.powerOn,
                        state.zone1Airflow,
                        state.zone1Airflow);
            }
            default -> {
                // Returns the same instance, not a copy.
                return state;
            }
        }
    }
}
