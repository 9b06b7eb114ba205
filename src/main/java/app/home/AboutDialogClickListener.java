/*
 * Click listener that either shows the bundled third-party notices in the dialog or asks the
 * dialog to refresh, depending on the kind fixed at construction.
 */
package app.home;

import android.view.View;

/**
 * Shared click handler. kind 0 shows the third-party notices, and any other value refreshes the
 * dialog with true.
 */
public final class AboutDialogClickListener implements View.OnClickListener {
        public final int kind;
        public final HomeAboutDialog dialog;

        public AboutDialogClickListener(HomeAboutDialog dialog, int kind) {
            this.kind = kind;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            switch (kind) {
                case 0:
                    dialog.showLicense(
                            "Thành phần & giấy phép",
                            "licenses/third-party-notices.txt");
                    break;
                default:
                    // Every kind other than 0, negatives included, ends up here.
                    dialog.refresh(true);
                    break;
            }
        }
    }
