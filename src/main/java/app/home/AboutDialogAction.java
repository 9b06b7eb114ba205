/*
 * Turns an integer kind fixed at construction into one of five actions on a HomeAboutDialog when
 * run: opening one of three links, dismissing the dialog, or showing a bundled license text.
 */
package app.home;

/**
 * One Runnable class serves five dialog actions, chosen by kind. Only 0 to 3 are listed, so any
 * other kind, including negatives, opens the mail link.
 */
public final class AboutDialogAction implements Runnable {
        /**
         * Set once in the constructor, so every run of the same instance performs the same action.
         */
        public final int kind;
        public final HomeAboutDialog dialog;

        public AboutDialogAction(HomeAboutDialog dialog, int kind) {
            this.kind = kind;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            switch (kind) {
                case 0:
                    dialog.openLink("https://product.example/apps/");
                    break;
                case 1:
                    dialog.dismiss();
                    break;
                case 2:
                    // Passes a display title and an asset path; how the text is loaded is left to
                    // showLicense.
                    dialog.showLicense(
                            "Điều khoản sử dụng",
                            "licenses/LuxHome-Personal-Free-VI.txt");
                    break;
                case 3:
                    dialog.openLink("https://maker.example/");
                    break;
                default:
                    dialog.openLink(
                            "mailto:owner@mail.example"
                                    + "?subject=Lux%20Home%20-%20Commercial%20permission");
                    break;
            }
        }
    }
