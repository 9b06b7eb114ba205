/*
 * Runs one store-link action for a catalog entry on behalf of the about dialog. Modes 0 and 1 pass
 * the entry's Google Play or App Store URL to the dialog's openLink, and every other mode copies a
 * share link instead. The three fields are fixed at construction, so each instance always repeats
 * the same action.
 */
package app.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public final class StoreLinkAction implements Runnable {
    public final HomeAboutDialog owner;
    public final CatalogApp item;
    public final int modeId;

    private static final int OPEN_GOOGLE_PLAY = 0;
    private static final int OPEN_APP_STORE = 1;

    /**
     * No argument is checked here. A null owner or item fails only when run reaches a branch that
     * uses it.
     */
    public StoreLinkAction(HomeAboutDialog owner, CatalogApp item, int modeId) {
        this.owner = owner;
        this.item = item;
        this.modeId = modeId;
    }

    @Override
    public void run() {
        switch (this.modeId) {
            case OPEN_GOOGLE_PLAY:
                // openLink receives the URL exactly as the catalog entry stores it. A null or
                // empty URL is not screened here.
                this.owner.openLink(this.item.playStoreUrl);
                break;
            case OPEN_APP_STORE:
                this.owner.openLink(this.item.appStoreUrl);
                break;
            // Any other mode copies a link built from item.id, labeled with item.title, to the
            // clipboard and confirms it with a short toast.
            default: {
                // The dialog's activity is the context for both the clipboard service and the
                // toast.
                Context context = this.owner.activity;
                ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
                clipboard.setPrimaryClip(ClipData.newPlainText(item.title, "https://launcher.example/apps/#" + item.id));
                Toast.makeText(context, "Đã sao chép liên kết", Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }
}
