/*
 * Runs one of four settings-panel actions chosen by an integer code, so one Runnable class can
 * back several dialog buttons.
 */
package app.home;

public final class DialogAction implements Runnable {
    public final PipSettingsPanel panel;
    public final int action;

    public DialogAction(PipSettingsPanel panel, int action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                panel.dismiss();
                break;
            // Code 1 restores the stored custom layout as the current one; code 2 copies the
            // current layout into it and only notes the pending save.
            case 1: {
                panel.layout = panel.customLayout;
                panel.refresh();
                break;
            }
            case 2: {
                panel.customLayout = panel.layout;
                panel.summary.setText("Sẽ lưu bố cục của tôi khi áp dụng");
                break;
            }
            default: {
                panel.save();
                panel.dismiss();
                break;
            }
        }
    }
}
