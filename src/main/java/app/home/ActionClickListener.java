/*
 * Handles clicks for a number of home-screen views through one listener class, with kind choosing
 * the branch and the holder and payload fields cast to types that belong to that branch. A
 * listener built with a kind that does not match its objects fails with ClassCastException only
 * when it is clicked. The branches build the catalog dialog with its QR image and store links,
 * toggle climate controls, hand a panel's selection to a callback, send HVAC USB commands, open
 * shortcuts, run actions and pick or confirm a colour theme.
 */
package app.home;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {
    public final Object payload;
    public final KeyEvent.Callback holder;
    /**
     * Picks the branch in onClick, and any value other than 0 to 9 falls to the default
     * theme-confirm branch.
     */
    public final int kind;

    public ActionClickListener(KeyEvent.Callback holder, Object payload, int kind) {
        this.holder = holder;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                var dialog = (HomeAboutDialog) holder;
                var links = (CatalogApp) payload;
                var context = dialog.activity;
                var content = AppUtils.createVerticalLayout(context);
                int outerPadding = AppUtils.dpToPx(context, 24);
                int verticalPadding = AppUtils.dpToPx(context, 16);
                content.setPadding(outerPadding,
                        verticalPadding,
                        AppUtils.dpToPx(context, 24),
                        verticalPadding);
                var description = AppUtils.createTextView(context, links.summary, 15, 0xfff2f6ff);
                content.addView(description);
                var qr = new ImageView(context);
                qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
                qr.setImageResource(R.drawable.fennevia_catalog_qr);
                var imageParams = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 220);
                imageParams.topMargin = AppUtils.dpToPx(context, 18);
                content.addView(qr, imageParams);
                var hint = AppUtils.createTextView(context, "Quét bằng điện thoại để chọn cửa hàng và tải app.", 13, 0xffaebed1);
                // Centres the text both ways.
                hint.setGravity(Gravity.CENTER);
                hint.setPadding(0, AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 12));
                content.addView(hint);
                // Each store row is added only when its URL is non-empty, while the copy row is
                // always added; the third StoreLinkAction argument selects which of its actions
                // the row runs.
                if (!links.playStoreUrl.isEmpty()) {
                    dialog.addLinkRow(content, "Mở CH Play", new StoreLinkAction(dialog, links, 0));
                }
                if (!links.appStoreUrl.isEmpty()) {
                    dialog.addLinkRow(content, "Mở App Store", new StoreLinkAction(dialog, links, 1));
                }
                dialog.addLinkRow(content, "Sao chép liên kết", new StoreLinkAction(dialog, links, 2));
                var alert = new AlertDialog.Builder(context).setTitle(links.title).setView(content).setNegativeButton("Đóng", null).create();
                // The dialog is shown first with the bundled QR drawable. The loader task for
                // qrUrl then runs on the shared executor, so the dialog never waits on it.
                dialog.showDialog(alert);
                // The callback keeps both the alert and the qr view, so the loaded image can be
                // put into the same ImageView that already shows the bundled drawable.
                var callback = new ImageCallback(alert, qr, 1);
                CatalogLoader.executor.execute(new DeferredCall(dialog.loader, links.qrUrl, 512, callback, 1));
            }
            case 1 -> {
                var tile = (IconLabelTile) holder;
                var type = (ControlType) payload;
                ClimateStrip panel = tile.host;
                // In simulated mode the panel keeps its own on/off map for every type except AC
                // and MAX_AC. An auto command always stores true, and any other command flips the
                // stored value, so a type not yet in the map reads false and becomes true.
                if (panel.simulated && type != ControlType.AC && type != ControlType.MAX_AC) {
                    boolean current = panel.simulatedStates.getOrDefault(type, Boolean.FALSE);
                    panel.simulatedStates.put(type, type.command.isAuto() || !current);
                }
                // Ordinals 0, 1 and 5 map to transforms 0, 1 and 2, and every other ordinal maps
                // to 3, so reordering the ControlType constants changes which transform each
                // control gets.
                var operator = switch (type.ordinal()) {
                    case 0 -> new StateTransform(0);
                    case 1 -> new StateTransform(1);
                    case 5 -> new StateTransform(2);
                    default -> new StateTransform(3);
                };
                ClimateStrip.applyAction(panel, type.command, operator);
            }
            case 2 -> {
                var panel = (HomePanel) holder;
                var callback = (HomeCallback) payload;
                // In this branch selected must hold a LinkedHashSet, while kind 9 and the default
                // branch keep a ColorTheme in it, so any one panel must use only one of the two
                // forms.
                var selected = (LinkedHashSet<?>) panel.selected;
                // Copies the selection in insertion order. requireNonNull throws before the
                // callback runs if any element is null, so the callback only ever receives a
                // read-only list without nulls.
                var values = new ArrayList<Object>(selected.size());
                for (Object value : selected) {
                    values.add(Objects.requireNonNull(value));
                }
                callback.accept(Collections.unmodifiableList(values));
                panel.dismiss();
            }
            case 3 -> {
                var activity = (HomeActivity) holder;
                var control = (HvacControl) payload;
                String message;
                // Demo mode is checked first so that no USB command goes out. Otherwise the result
                // of sendCommand chooses between a confirmation toast and the USB status text.
                if (activity.demoMode) {
                    message = "Tắt DEMO trước khi học USB";
                } else if (activity.hvacUsb.sendCommand(control)) {
                    message = "Đã yêu cầu " + control.command;
                } else {
                    message = activity.hvacUsb.statusText;
                }
                activity.showToast(message);
            }
            case 4 -> {
                var layout = (DesktopMiniLayout) holder;
                var entry = (ShortcutItem) payload;
                layout.onOpen.accept(entry);
            }
            case 5 -> {
                var panel = (HomePanel) holder;
                ((ActivityActionTask) payload).run();
                panel.refreshStats();
            }
            case 6 -> {
                var grid = (AutoSizeLayout) holder;
                var entry = (ShortcutItem) payload;
                grid.onLaunch.accept(entry.component);
            }
            case 7 -> {
                var dialog = (PipMenuDialog) holder;
                var item = (MenuItem) payload;
                // The menu closes before the item's action runs, so the action runs with the
                // dialog already dismissed.
                dialog.dismiss();
                item.action.run();
            }
            case 8 -> {
                var dialog = (VehicleSettingsDialog) holder;
                var action = (ActivityActionTask) payload;
                dialog.dismiss();
                action.run();
            }
            case 9 -> {
                var panel = (HomePanel) holder;
                // The default kind later casts selected back to ColorTheme, so only a theme may
                // be stored here.
                panel.selected = (ColorTheme) payload;
                panel.refreshWallpaper();
            }
            default -> {
                var panel = (HomePanel) holder;
                ((HomeCallback) payload).accept((ColorTheme) panel.selected);
                panel.dismiss();
            }
        }
    }
}
