/*
 * Maps the three embeddable panes to the integer ids read from Binder transactions and to the key
 * used in display names and logs; fromWireId throws for anything other than 1, 2 or 3.
 */
package io.fennevia.luxhome.embed;

/** External-app panes exposed by the launcher IPC protocol. */
public enum EmbedSlot {
    MAP(1, "map"),
    CAMERA(2, "camera"),
    RIGHT(3, "right");

    public final int wireId;
    public final String key;
    EmbedSlot(int wireId, String key) { this.wireId = wireId; this.key = key; }

    public static EmbedSlot fromWireId(int wireId) {
        return switch (wireId) {
            case 1 -> MAP;
            case 2 -> CAMERA;
            case 3 -> RIGHT;
            default -> throw new IllegalArgumentException("Unknown embedded pane");
        };
    }
}
