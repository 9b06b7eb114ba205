/*
 * Click handler that writes one preset scale value into a PipSettingsPanel field and then asks the
 * panel to refresh.
 */
package app.home;

import android.view.View;

/**
 * Stores value as the map scale when primary is true, otherwise as the right scale, then redraws
 * the panel.
 */
public final class PipScaleClickListener implements View.OnClickListener {

    public final PipSettingsPanel owner;
    public final boolean primary;
    public final int value;

    public PipScaleClickListener(PipSettingsPanel owner, boolean primary, int value) {
        this.owner = owner;
        this.primary = primary;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        if (primary) owner.mapScale = value; else owner.rightScale = value;
        // Refreshing after the write lets the panel redraw with the new scale.
        owner.refresh();
    }
}
