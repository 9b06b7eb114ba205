/*
 * Handles two kinds of callback, chosen by mode. Mode 0 takes a catalog result and rebuilds the
 * about dialog's grid of app cards. Any other mode takes two integer positions, reorders the
 * launcher menu's shortcut list and redraws it. Mode 0 first checks that the dialog is still open
 * and re-enables its refresh button. With no catalog, it shows a fallback text and link, but only
 * when the grid is empty. If the catalog revision is the one already shown, it stops. Otherwise it
 * builds one or two cards per row and queues each card's icon load on the loader's executor.
 */
package app.home;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public final class CategoryGridBinder implements BiConsumer {
    /**
     * Mode 0 builds the catalog grid and any other value reorders shortcuts; target must be the
     * matching dialog type, otherwise the cast in that branch throws ClassCastException.
     */
    public final int mode;
    public final BaseDialog target;

    public CategoryGridBinder(BaseDialog target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object first, Object second) {
        switch (this.mode) {
            case 0:
                HomeAboutDialog aboutDialog = (HomeAboutDialog) this.target;
                AppCatalog catalog = (AppCatalog) first;
                Boolean loadError = (Boolean) second;
                Context context = aboutDialog.activity;
                LinearLayout grid = aboutDialog.catalogGrid;
                // Returns before any view work when the result arrives after the dialog was
                // dismissed or hidden, so no views are built into a closed dialog.
                if (aboutDialog.dismissed || !aboutDialog.isShowing()) return;
                // The button is re-enabled on both success and failure, so the user can retry
                // after a failed load.
                aboutDialog.refreshButton.setEnabled(true);
                if (catalog == null) {
                    // The fallback is added only to an empty grid, so a grid from an earlier load
                    // stays in place and repeated failures do not stack duplicate fallback rows.
                    if (grid.getChildCount() == 0) {
                        grid.addView(AppUtils.createTextView(context,
                                "Khám phá các sản phẩm trên website Corvanta.",
                                15, 0xffaebed1));
                        aboutDialog.addLinkRow(grid, "Xem danh mục",
                                new AboutDialogAction(aboutDialog, 0));
                    }
                    return;
                }
                // The revision is stored before the grid is cleared, so an identical later result
                // returns here without rebuilding.
                if (catalog.revision.equals(aboutDialog.shownRevision)) return;
                aboutDialog.shownRevision = catalog.revision;
                grid.removeAllViews();
                // Screens at least 1100 dp wide pair cards two per row; narrower screens start a
                // new row for every card.
                boolean wide = context.getResources()
                        .getConfiguration().screenWidthDp >= 1100;
                LinearLayout row = null;
                for (int i = 0; i < catalog.apps.size(); i++) {
                    CatalogApp links = catalog.apps.get(i);
                    // Example: a wide screen with 5 apps starts rows at i = 0, 2 and 4, giving
                    // rows of 2, 2 and 1 cards. A narrow screen gives 5 rows of one card each.
                    if (!wide || i % 2 == 0) {
                        row = new LinearLayout(context);
                        grid.addView(row, AppUtils.createLayoutParams(
                                context, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    LinearLayout card = new LinearLayout(context);
                    card.setGravity(Gravity.CENTER_VERTICAL);
                    card.setPadding(
                            AppUtils.dpToPx(context, 16),
                            AppUtils.dpToPx(context, 16),
                            AppUtils.dpToPx(context, 16),
                            AppUtils.dpToPx(context, 16));
                    AppUtils.applyRippleBackground(card, 0x90213047, 18);
                    card.setMinimumHeight(AppUtils.dpToPx(context, 132));
                    // Zero width with weight 1 makes the cards in a row share its width equally.
                    LinearLayout.LayoutParams cardParams =
                            new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    cardParams.bottomMargin = AppUtils.dpToPx(context, 12);
                    // Only the left card of a pair gets a right margin, which leaves a 12 dp gap
                    // between the two cards.
                    if (wide && i % 2 == 0) {
                        cardParams.rightMargin = AppUtils.dpToPx(context, 12);
                    }
                    row.addView(card, cardParams);
                    FrameLayout imageFrame = new FrameLayout(context);
                    imageFrame.setBackground(AppUtils.createRoundedBackground(
                            context, 0x603f5269, 16, 0));
                    imageFrame.setClipToOutline(true);
                    ImageView preview = new ImageView(context);
                    preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    preview.setImageResource(R.drawable.mdi_view_grid_outline);
                    imageFrame.addView(preview, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    // The grid icon set above stays visible until the image callback replaces it.
                    card.addView(imageFrame, AppUtils.createLayoutParams(context, 62, 62));
                    // Preview image is loaded off the UI thread at 96 px
                    CatalogLoader.executor.execute(new DeferredCall(aboutDialog.loader, links.iconUrl, 96,
                            new ImageCallback(aboutDialog, preview, 0), 1));
                    LinearLayout textColumn = AppUtils.createVerticalLayout(context);
                    LinearLayout.LayoutParams textParams =
                            new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    textParams.leftMargin = AppUtils.dpToPx(context, 14);
                    card.addView(textColumn, textParams);
                    TextView title = AppUtils.createTextView(context, links.title, 17, 0xfff2f6ff);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setMaxLines(2);
                    textColumn.addView(title);
                    TextView detail = AppUtils.createTextView(context, links.summary, 12, 0xffaebed1);
                    detail.setMaxLines(2);
                    detail.setEllipsize(TextUtils.TruncateAt.END);
                    detail.setPadding(0, AppUtils.dpToPx(context, 6), 0,
                            AppUtils.dpToPx(context, 10));
                    textColumn.addView(detail);
                    final String storeLabel;
                    // Example: only a Play Store URL gives the single CH Play label, and neither
                    // URL gives the coming-soon label. Both fields must be non-null, or isEmpty
                    // throws.
                    if (!links.playStoreUrl.isEmpty()
                            && !links.appStoreUrl.isEmpty()) {
                        storeLabel = "CH Play  ·  App Store";
                    } else if (!links.playStoreUrl.isEmpty()) {
                        storeLabel = "CH Play";
                    } else if (!links.appStoreUrl.isEmpty()) {
                        storeLabel = "App Store";
                    } else {
                        storeLabel = "Sắp ra mắt";
                    }
                    textColumn.addView(AppUtils.createTextView(context, storeLabel, 11, 0xff85d8ff));
                    // The spoken description joins the title and the store label, because the card
                    // itself holds no text.
                    card.setContentDescription("Khám phá "
                            + links.title + ", " + storeLabel);
                    card.setOnClickListener(new ActionClickListener(aboutDialog, links, 0));
                }
                // With an odd count on a wide screen, the last row holds one card. An empty spacer
                // of weight 1 keeps that card at half width instead of letting it stretch across
                // the row. For 5 apps, the card at i = 4 shares its row with the spacer.
                if (wide && catalog.apps.size() % 2 == 1) {
                    row.addView(new View(context), new LinearLayout.LayoutParams(
                            0, 1, 1));
                }
                return;
            default:
                LauncherMenuPanel menuPanel = (LauncherMenuPanel) this.target;
                Integer from = (Integer) first;
                Integer to = (Integer) second;
                ArrayList<ShortcutItem> order = menuPanel.items;
                // The list contents are replaced in place, so menuPanel.items stays the same list
                // object; refreshGrid then redraws from it.
                ArrayList<ShortcutItem> moved = AppUtils.moveItem(order, from, to);
                order.clear();
                order.addAll(moved);
                menuPanel.refreshGrid();
        }
    }

}
