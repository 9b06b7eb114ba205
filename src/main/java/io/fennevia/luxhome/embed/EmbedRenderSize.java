package io.fennevia.luxhome.embed;

public record EmbedRenderSize(int width, int height, int density) {
    public static EmbedRenderSize of(int width, int height, int densityDpi, boolean compact) {
        // Only compact mode scales down, toward 120 dpi but never below 0.75. For example, 1280x720 at
        // 240 dpi becomes 960x540 at 180 dpi.
        float scale = Math.min(1f, compact ? Math.max(0.75f, 120f / densityDpi) : 1f);
        return new EmbedRenderSize(Math.max(64, Math.round(width * scale)),
                Math.max(64, Math.round(height * scale)), Math.max(120, Math.round(densityDpi * scale)));
    }
    /**
     * Converts target coordinates to render coordinates; Math.max guards against a zero width.
     */
    public float touchScaleX(int targetWidth) { return width / (float) Math.max(1, targetWidth); }
    public float touchScaleY(int targetHeight) { return height / (float) Math.max(1, targetHeight); }
}
