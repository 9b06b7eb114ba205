/*
 * Runs one of three menu actions on the given HomeActivity, chosen by kind. Kind 0 and any other
 * value each show a LauncherMenuPanel built from the two item lists, and differ only in the int
 * arguments they pass. Kind 1 builds three groups of entries: layout choices, left-slot apps and
 * right-slot content. It shows them as a PipMenuDialog anchored on the dashboard's right panel.
 * Each path first checks that the activity is neither finishing nor destroyed, and kind 1 also
 * records its dialog in the activity's pipMenu field so that only one is shown at a time.
 */
package app.home;

import android.app.Dialog;
import android.content.ComponentName;
import android.widget.FrameLayout;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class MenuRefreshTask implements Runnable {
   /**
    * Selects the branch in run: 0, 1, or any other value for the default panel.
    */
   public final int kind;
   public final HomeActivity activity;
   /**
    * Raw lists; kind 1 casts each element to ShortcutItem, so any other element type throws
    * ClassCastException there, while the other kinds pass both lists to LauncherMenuPanel as they
    * are.
    */
   public final ArrayList primaryItems;
   public final ArrayList secondaryItems;

   public MenuRefreshTask(HomeActivity activity, ArrayList primaryItems, ArrayList secondaryItems, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.primaryItems = primaryItems;
      this.secondaryItems = secondaryItems;
   }

   @Override
   public final void run() {
      switch(this.kind) {
         case 0:
            if (!this.activity.isDestroyed() && !this.activity.isFinishing()) {
               // Kind 0 passes 2 to the panel and to HomeCallback, and 0 to AppPickCallback.
               this.activity.showDialog(
                  new LauncherMenuPanel(
                     this.activity,
                     2,
                     this.primaryItems,
                     this.secondaryItems,
                     new HomeCallback(this.activity, 2),
                     new AppPickCallback(this.activity, 0)
                  )
               );
            }

            return;
         case 1:
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
               Dialog existing = this.activity.pipMenu;
               // Skips the rebuild while a previous menu is still on screen, so repeated runs do
               // not stack dialogs; once it is dismissed, the next run rebuilds it from current
               // preferences.
               if (existing == null || !existing.isShowing()) {

                  ArrayList<MenuItem> left = new ArrayList();
                  ArrayList<MenuItem> right = new ArrayList();
                  // A stored string that cannot be parsed yields null, and every later comparison
                  // treats a null component as no match.
                  ComponentName map = ComponentName.unflattenFromString(this.activity.prefs.getString("map_component", ""));
                  ComponentName camera = ComponentName.unflattenFromString(this.activity.prefs.getString("camera_component", ""));
                  ComponentName rightApp = ComponentName.unflattenFromString(this.activity.prefs.getString("right_component", ""));
                  ComponentName embeddedRight = this.activity.currentRightComponent();
                  HashSet<String> packages = new HashSet();

                  for (Object entry : this.primaryItems) {
                     ShortcutItem item = (ShortcutItem) entry;
                     String pkg = item.component.getPackageName();
                     // Keeps an app only if its package differs from the right slot's current
                     // component and from the camera app; packages.add comes last, so a package is
                     // recorded only after passing both checks, and a repeat is skipped. Example:
                     // packages A, A, B, camera, C, D, E give A, B, C, D, then the break stops
                     // before E.
                     if ((embeddedRight == null || !pkg.equals(embeddedRight.getPackageName())) && (camera == null || !pkg.equals(camera.getPackageName())) && packages.add(pkg)) {
                        // The entry is marked selected only when map_mode is not widget and this
                        // exact component is the stored map app.
                        left.add(
                           new MenuItem(
                              item.label,
                              item.icon,
                              0,
                              !"widget".equals(this.activity.prefs.getString("map_mode", "embedded")) && item.component.equals(map),
                              new SlotActionTask(this.activity, item, 0)
                           )
                        );
                        // At this point left holds only apps, so its size counts them and the loop
                        // stops at four.
                        if (left.size() == 4) {
                           break;
                        }
                     }
                  }

                  // The fixed entries are appended after the apps, so they always end the left
                  // column whatever the app count.
                  left.add(
                     new MenuItem(
                        "Chọn ứng dụng khác…",
                        null,
                        R.drawable.mdi_view_grid_outline,
                        false,
                        new ActivityActionTask(this.activity, 28)
                     )
                  );
                  // The widget entry is marked selected in widget mode, the opposite case to the
                  // map app check above.
                  boolean widgetMode = "widget".equals(this.activity.prefs.getString("map_mode", "embedded"));
                  left.add(
                     new MenuItem(
                        "Chọn widget Android…",
                        null,
                        R.drawable.mdi_compass_outline,
                        widgetMode,
                        new ActivityActionTask(this.activity, 29)
                     )
                  );
                  // Each right-slot option is marked selected by comparing it with the activity's
                  // current right content.
                  right.add(
                     new MenuItem(
                        "Camera 360",
                        null,
                        R.drawable.mdi_camera_outline,
                        this.activity.currentRightContent() == RightContent.CAMERA,
                        new HomeMenuAction(this.activity, 0)
                     )
                  );
                  right.add(
                     new MenuItem(
                        "Desktop mini",
                        null,
                        R.drawable.mdi_view_grid_outline,
                        this.activity.currentRightContent() == RightContent.DESKTOP,
                        new HomeMenuAction(this.activity, 1)
                     )
                  );
                  right.add(
                     new MenuItem(
                        "Tuỳ chỉnh Desktop mini…",
                        null,
                        R.drawable.mdi_plus,
                        false,
                        new ActivityActionTask(this.activity, 8)
                     )
                  );
                  // The set is reused for the right column; without clearing it, any package
                  // already listed on the left would be dropped from the right as a duplicate.
                  packages.clear();

                  // counts only the app entries, not the fixed items already in the list
                  int appCount = 0;
                  for (Object entry : this.secondaryItems) {
                     ShortcutItem item = (ShortcutItem) entry;
                     String pkg = item.component.getPackageName();
                     // The map package is excluded unless no map is stored or map_mode is widget;
                     // the camera package is always excluded, and duplicate packages are dropped.
                     if ((map == null || "widget".equals(this.activity.prefs.getString("map_mode", "embedded")) || !pkg.equals(map.getPackageName())) && (camera == null || !pkg.equals(camera.getPackageName())) && packages.add(pkg)) {
                        // Marked selected only when the right content is an application and this
                        // component equals the stored right app.
                        right.add(
                           new MenuItem(
                              item.label,
                              item.icon,
                              0,
                              this.activity.currentRightContent() == RightContent.APPLICATION && item.component.equals(rightApp),
                              new SlotActionTask(this.activity, item, 1)
                           )
                        );
                        // A counter is needed because right already holds three fixed entries, so
                        // after four apps right.size() is 7, not 4.
                        if (++appCount == 4) {
                           break;
                        }
                     }
                  }

                  right.add(
                     new MenuItem(
                        "Chọn ứng dụng khác…",
                        null,
                        R.drawable.mdi_view_grid_outline,
                        false,
                        new HomeMenuAction(this.activity, 2)
                     )
                  );
                  right.add(
                     new MenuItem("Nguồn camera 360…", null, R.drawable.mdi_cog_outline, false, new HomeMenuAction(this.activity, 3))
                  );
                  right.add(
                     new MenuItem(
                        "Để trống",
                        null,
                        R.drawable.mdi_close,
                        this.activity.currentRightContent() == RightContent.EMPTY,
                        new HomeMenuAction(this.activity, 4)
                     )
                  );
                  ArrayList<MenuItem> layout = new ArrayList();
                  layout.add(
                     new MenuItem(
                        "Chỉnh bố cục",
                        null,
                        R.drawable.mdi_view_grid_outline,
                        false,
                        new ActivityActionTask(this.activity, 24)
                     )
                  );

                  // Reads the first 3 entries of layoutNames and presets, so both must hold
                  // at least 3. Index i also goes to HomeTask, so names, values and tasks stay
                  // aligned.
                  for (int i = 0; i < 3; i++) {
                     String name = PipSettingsPanel.layoutNames[i];
                     // SplitLayout.parse runs on each pass against the same stored pip_layout,
                     // which may be null; the preset equal to it is marked selected.
                     boolean selected = PipSettingsPanel.presets[i].equals(
                        SplitLayout.parse(this.activity.prefs.getString("pip_layout", null))
                     );
                     layout.add(new MenuItem(name, null, R.drawable.mdi_view_grid_outline, selected, new HomeTask(this.activity, i, 1)));
                  }

                  layout.add(
                     new MenuItem(
                        "Bố cục & cỡ hiển thị…",
                        null,
                        R.drawable.mdi_cog_outline,
                        false,
                        new ActivityActionTask(this.activity, 26)
                     )
                  );
                  // Groups appear in this order: layout, left, right.
                  Object[] groupArray = {
                     new ItemGroup("Bố cục", layout),
                     new ItemGroup("Ô bên trái", left),
                     new ItemGroup("Ô bên phải", right)
                  };
                  ArrayList groupList = new ArrayList(3);
                  for (int i = 0; i < 3; i++) {
                     Object group = groupArray[i];
                     Objects.requireNonNull(group);
                     groupList.add(group);
                  }
                  // The dialog receives a read-only view, so it cannot add or remove groups.
                  List groups = Collections.unmodifiableList(groupList);
                  FrameLayout anchor = this.activity.dashboardView.rightPanel;
                  // Falls back to 2 when no tab has been stored.
                  int tab = this.activity.prefs.getInt("pip_menu_tab_v2", 2);
                  // The subtitle is empty unless the camera is fullscreen, in which case the
                  // camera status label is appended.
                  String subtitle = this.activity.cameraFullscreen ? "Camera ưu tiên · ".concat(this.activity.cameraStatus.getLabel()) : "";

                  PipMenuDialog dialog = new PipMenuDialog(this.activity, anchor, groups, tab, subtitle, new PipTabListener(this.activity));
                  // Stores the dialog in pipMenu before showing it, so the isShowing check
                  // above sees it on the next run.
                  this.activity.showTrackedDialog(this.activity.pipMenu = dialog, new ActivityActionTask(this.activity, 27));
               }
            }

            return;
         default:
            if (!this.activity.isDestroyed() && !this.activity.isFinishing()) {
               // The default branch mirrors kind 0 but passes 1 to the panel, 10 to HomeCallback
               // and 1 to AppPickCallback.
               this.activity.showDialog(
                  new LauncherMenuPanel(
                     this.activity,
                     1,
                     this.primaryItems,
                     this.secondaryItems,
                     new HomeCallback(this.activity, 10),
                     new AppPickCallback(this.activity, 1)
                  )
               );
            }

            return;
      }
   }
}
