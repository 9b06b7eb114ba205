package app.home;

/**
 * Actions 1 and 2 are opposites: 1 restores customLayout into layout and refreshes, while 2 copies
 * layout into customLayout without saving yet.
 */
public final class DialogAction implements Runnable {
    public final PipSettingsPanel target;
    public final int action;

    public DialogAction(PipSettingsPanel target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                target.dismiss();
                break;
            case 1: {
                PipSettingsPanel panel = target;
                panel.layout = panel.customLayout;
                panel.refresh();
                break;
            }
            case 2: {
                PipSettingsPanel panel = target;
                panel.customLayout = panel.layout;
                panel.summary.setText("Sẽ lưu bố cục của tôi khi áp dụng");
                break;
            }
            default: {
                PipSettingsPanel panel = target;
                // Save runs before dismiss.
                panel.save();
                panel.dismiss();
                break;
            }
        }
    }
}
