/*
 * Immutable snapshot of one vehicle state: validity and simulation flags, speed, gear, climate,
 * two ranges, engine data, obstacles and an update time. Equality and hashing compare every field
 * by value, so two readings built from equal contents are equal and hash alike. toString hands all
 * ten values to the inherited helper.
 */
package app.home;

import java.util.Objects;

/**
 * equals, hashCode and toString each cover all ten fields, so a new field must be added to all
 * three.
 */
public final class VehicleReading extends ToStringBase {

    public final boolean valid;   
    public final boolean simulated;    
    /**
     * speed, frontRange and rearRange are boxed and may be null. Objects.equals then uses
     * Float.equals, so NaN equals NaN and 0.0f differs from -0.0f.
     */
    public final Float speed; 

    public final String gear;
    public final ClimateRequest climate;
    public final Float frontRange;
    /**
     * A primitive and so never null, unlike the boxed Float fields beside it.
     */
    public final long updatedAt;
    public final Float rearRange;
    public final EngineReading engine;

    public final ObstacleList obstacles;

    /**
     * Every argument is stored as given, with no null checks, so any of the reference fields may
     * be null. The reading stays unchanged only as far as ClimateRequest, EngineReading and
     * ObstacleList are themselves unchanging.
     */
    public VehicleReading(boolean valid, boolean simulated, Float speed, String gear, ClimateRequest climate, Float frontRange, long updatedAt, Float rearRange, EngineReading engine, ObstacleList obstacles) {
        this.valid = valid;
        this.simulated = simulated;
        this.speed = speed;
       
        this.gear = gear;
      
        this.climate = climate;
        this.frontRange = frontRange;
  

        this.updatedAt = updatedAt;
        this.rearRange = rearRange;
        this.engine = engine;
        this.obstacles = obstacles;
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof rejects null and every other type. Because the class is final, no subclass
        // can make equals asymmetric.
        if (!(obj instanceof VehicleReading)) return false;
        VehicleReading other = (VehicleReading) obj;
        // Primitive fields are compared first; the order does not change the result.
        return (valid == other.valid)
                && (simulated == other.simulated)
                && (updatedAt == other.updatedAt)
                && (Objects.equals(speed, other.speed))
             
                && (Objects.equals(gear, other.gear))
                && (Objects.equals(climate, other.climate))
                && (Objects.equals(frontRange, other.frontRange))
                && (Objects.equals(rearRange, other.rearRange))
                && (Objects.equals(engine, other.engine))
                && (Objects.equals(obstacles, other.obstacles));
    }

    @Override
    public final int hashCode() {
        // With valid true and simulated false, h starts at 1231 and then becomes 31 * 1231 + 1237 =
        // 39398.
        int h = Boolean.hashCode(valid);
        h = 31 * h + Boolean.hashCode(simulated);
        // Long.hashCode XORs the upper and lower 32 bits, so the whole timestamp affects h.
        h = 31 * h + Long.hashCode(updatedAt);
        // Objects.hashCode gives 0 for a null field, so readings with missing values still hash
        // without error.
        h = 31 * h + Objects.hashCode(speed);
        h = 31 * h + Objects.hashCode(gear);
        h = 31 * h + Objects.hashCode(climate);
        h = 31 * h + Objects.hashCode(frontRange);
        h = 31 * h + Objects.hashCode(rearRange);
        h = 31 * h + Objects.hashCode(engine);
        h = 31 * h + Objects.hashCode(obstacles);
        return h;
     
    }

    /**
     * The label string holds ten single-letter names, one per value in the array, in the same
     * order. Adding a field means extending both lists together.
     */
    @Override
    public final String toString() {
        // Values follow constructor order, not the order used in equals.
        return toString("a;b;c;d;e;f;g;h;i;j", new Object[]{valid, simulated, speed, gear, climate, frontRange, updatedAt, rearRange, engine, obstacles});
    }
}
