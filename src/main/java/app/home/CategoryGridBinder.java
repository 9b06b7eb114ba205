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

/**
 * Dispatches on mode. Mode 0 fills the catalog grid of a HomeAboutDialog from an AppCatalog and a
 * Boolean. Any other mode reorders a LauncherMenuPanel from two Integer indices. The argument
 * types depend on the mode.
 */
public final class CategoryGridBinder implements BiConsumer {
    public final int mode;
    public final BaseDialog target;

    public CategoryGridBinder(BaseDialog target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object catalog, Object loadError) {
        switch (this.mode) {
            case 0:
                HomeAboutDialog aboutDialog = (HomeAboutDialog) this.target;
                AppCatalog catCat = (AppCatalog) catalog;
                Boolean catErr = (Boolean) loadError;
                Context cgCtx = aboutDialog.activity;
                LinearLayout cgGrid = aboutDialog.qrContainer;
                // Results can arrive after the dialog has closed. Views are touched only while it
                // is still showing.
                if (aboutDialog.dismissed || !aboutDialog.isShowing()) return;
                // The refresh button is enabled again on every result, whether or not a catalog
                // came back.
                aboutDialog.refreshButton.setEnabled(true);
                if (catCat == null) {
                    // A fallback is added only to an empty grid. A grid that already shows a
                    // catalog stays as it is, and repeated failures do not stack copies of the
                    // fallback.
                    if (cgGrid.getChildCount() == 0) {
                        cgGrid.addView(AppUtils.createTextView(cgCtx,
                                "Khám phá các sản phẩm trên website Corvanta.",
                                15, 0xffaebed1));
                        aboutDialog.addLinkRow(cgGrid, "Xem danh mục",
                                new TaskRunnable(aboutDialog, 0));
                    }
                    return;
                }
                // An unchanged revision means the grid already shows this data. Skipping avoids
                // rebuilding the cards and reloading every preview.
                if (catCat.revision.equals(aboutDialog.statusText)) return;
                aboutDialog.statusText = catCat.revision;
                cgGrid.removeAllViews();
                // Screens at least 1100 dp wide get two cards per row. Narrower screens get one.
                boolean cgWide = cgCtx.getResources()
                        .getConfiguration().screenWidthDp >= 1100;
                LinearLayout cgRow = null;
                for (int cgI = 0; cgI < catCat.apps.size(); cgI++) {
                    StoreLinks cgLinks = (StoreLinks) catCat.apps.get(cgI);
                    // A new row starts for every card on narrow screens, and for every even index
                    // on wide ones. For example, 5 apps on a wide screen give rows {0,1}, {2,3},
                    // {4}.
                    if (!cgWide || cgI % 2 == 0) {
                        cgRow = new LinearLayout(cgCtx);
                        cgGrid.addView(cgRow, AppUtils.createLayoutParams(
                                cgCtx, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    LinearLayout cgCard = new LinearLayout(cgCtx);
                    cgCard.setGravity(Gravity.CENTER_VERTICAL);
                    cgCard.setPadding(
                            AppUtils.dpToPx(cgCtx, 16),
                            AppUtils.dpToPx(cgCtx, 16),
                            AppUtils.dpToPx(cgCtx, 16),
                            AppUtils.dpToPx(cgCtx, 16));
                    AppUtils.applyRippleBackground(cgCard, 0x90213047, 18);
                    cgCard.setMinimumHeight(AppUtils.dpToPx(cgCtx, 132));
                    // Zero width with weight 1 splits the row evenly between its cards.
                    LinearLayout.LayoutParams cgCardLp =
                            new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    cgCardLp.bottomMargin = AppUtils.dpToPx(cgCtx, 12);
                    // Only the left card of a pair gets the gap.
                    if (cgWide && cgI % 2 == 0) {
                        cgCardLp.rightMargin = AppUtils.dpToPx(cgCtx, 12);
                    }
                    cgRow.addView(cgCard, cgCardLp);
                    FrameLayout cgImage = new FrameLayout(cgCtx);
                    cgImage.setBackground(AppUtils.createRoundedBackground(
                            cgCtx, 0x603f5269, 16, 0));
                    cgImage.setClipToOutline(true);
                    ImageView cgPreview = new ImageView(cgCtx);
                    cgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    cgPreview.setImageResource(R.drawable.mdi_view_grid_outline);
                    cgImage.addView(cgPreview, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    cgCard.addView(cgImage, AppUtils.createLayoutParams(cgCtx, 62, 62));
                    CatalogLoader cgLoader = aboutDialog.loader;
                    // Preview image is loaded off the UI thread at 96 px
                    CatalogLoader.executor.execute(new DeferredCall(cgLoader, cgLinks.category, 96,
                            new ImageCallback(aboutDialog, cgPreview, 0), 1));
                    LinearLayout cgText = AppUtils.createVerticalLayout(cgCtx);
                    LinearLayout.LayoutParams cgTextLp =
                            new LinearLayout.LayoutParams(
                                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    cgTextLp.leftMargin = AppUtils.dpToPx(cgCtx, 14);
                    cgCard.addView(cgText, cgTextLp);
                    TextView cgTitle = AppUtils.createTextView(cgCtx, cgLinks.title, 17, 0xfff2f6ff);
                    cgTitle.setTypeface(null, Typeface.BOLD);
                    cgTitle.setMaxLines(2);
                    cgText.addView(cgTitle);
                    TextView cgDetail = AppUtils.createTextView(cgCtx, cgLinks.summary, 12, 0xffaebed1);
                    cgDetail.setMaxLines(2);
                    cgDetail.setEllipsize(TextUtils.TruncateAt.END);
                    cgDetail.setPadding(0, AppUtils.dpToPx(cgCtx, 6), 0,
                            AppUtils.dpToPx(cgCtx, 10));
                    cgText.addView(cgDetail);
                    final String cgStoreLabel;
                    if (!cgLinks.playStoreUrl.isEmpty()
                            && !cgLinks.appStoreUrl.isEmpty()) {
                        cgStoreLabel = "CH Play  ·  App Store";
                    } else if (!cgLinks.playStoreUrl.isEmpty()) {
                        cgStoreLabel = "CH Play";
                    } else if (!cgLinks.appStoreUrl.isEmpty()) {
                        cgStoreLabel = "App Store";
                    } else {
                        cgStoreLabel = "Sắp ra mắt";
                    }
                    cgText.addView(AppUtils.createTextView(cgCtx, cgStoreLabel, 11, 0xff85d8ff));
                    cgCard.setContentDescription("Khám phá "
                            + cgLinks.title + ", " + cgStoreLabel);
                    cgCard.setOnClickListener(new ActionClickListener(aboutDialog, cgLinks, 0));
                }
                // An odd count on a wide screen leaves one card in the last row. A weighted empty
                // view keeps that card at half width instead of stretching.
                if (cgWide && catCat.apps.size() % 2 == 1) {
                    cgRow.addView(new View(cgCtx), new LinearLayout.LayoutParams(
                            0, 1, 1));
                }
                return;
            default:
                // The list contents are replaced in place, so the panel keeps the same list
                // object. The grid is then redrawn.
                LauncherMenuPanel menuPanel = (LauncherMenuPanel) this.target;
                Integer cgFrom = (Integer) catalog;
                Integer cgTo = (Integer) loadError;
                ArrayList<ShortcutItem> cgOrder = menuPanel.items;
                ArrayList<ShortcutItem> cgMoved = AppUtils.moveItem(cgOrder, cgFrom, cgTo);
                cgOrder.clear();
                cgOrder.addAll(cgMoved);
                menuPanel.refreshGrid();
        }
    }

}
