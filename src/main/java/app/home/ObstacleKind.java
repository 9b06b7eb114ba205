/*
 * Three obstacle kinds used by Obstacle.kind: car, motorcycle and cone.
 */
package app.home;

/** Kind of vehicle. */
public enum ObstacleKind {
    CAR,
    MOTORCYCLE,
    /**
     * Constant order fixes the ordinal values, so reordering changes them for any code that stores
     * or compares ordinals.
     */
    CONE
}
