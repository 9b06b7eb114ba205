/*
 * Produces the secondary text for each settings row by reading the current value behind that row
 * from the activity's preferences and helpers. A first switch turns the key into a case index, and
 * a second switch builds the text for that index; several keys share one branch. Values come from
 * preferences, the update manager, the camera navigation overlay, the widget manager and the
 * activity's current right-content choice. The result reflects state at call time, and the
 * function keeps no state of its own.
 */
package app.home;

import android.appwidget.AppWidgetProviderInfo;
import android.provider.Settings;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Function;

/**
 * Maps a settings row key to its summary text, and unknown keys return an empty string. The input
 * must be a non-null String, because key.getClass() throws on null.
 */
public final class SettingSummary implements Function {
     /**
      * Source of every preference, manager and label read below.
      */
     public final HomeActivity activity;

     public SettingSummary(HomeActivity activity) {
          this.activity = activity;
     }

     @Override
     public final Object apply(Object value) {
          AppWidgetProviderInfo appWidgetInfo;
          String key = (String) value;
          key.getClass();
          // 65535 is the largest char value and matches no case below, so a key not listed reaches
          // the default branch.
          char index = 65535;
          switch (key) {
               case "performance":
                    index = 0;
                    break;
               case "camera":
                    index = 1;
                    break;
               case "quick_launch":
                    index = 2;
                    break;
               case "update":
                    index = 3;
                    break;
               case "camera_navigation":
                    index = 4;
                    break;
               case "map":
                    index = 5;
                    break;
               case "demo":
                    index = 6;
                    break;
               case "hvac":
                    index = 7;
                    break;
               case "music":
                    index = 8;
                    break;
               case "paint":
                    index = 9;
                    break;
               case "right":
                    index = 10;
                    break;
               case "mini_desktop":
                    index = 11;
                    break;
               case "map_widget":
                    index = 12;
                    break;
               case "climate":
                    index = 13;
                    break;
               case "wallpaper":
                    index = 14;
                    break;
               case "climate_buttons":
                    index = 15;
                    break;
               case "right_content":
                    index = 16;
                    break;
               case "camera_mode":
                    index = 17;
                    break;
               case "music_widget":
                    index = 18;
                    break;
          }
          switch (index) {
               case 0:
                    return activity.prefs.getBoolean("performance_compact", false) ? "Chế độ nhẹ · RAM, CPU và khung hình" : "Cân bằng · RAM, CPU và khung hình";
               // Camera, map, music, right and climate rows all delegate to labelFor with the row
               // key itself.
               case 1:
               case 5:
               case 8:
               case 10:
               case 13:
                    return activity.labelFor(key);
               case 2:
                    // Shows how many quick-launch components are saved, out of a limit of 8.
                    return AppUtils.parseComponentList(activity.prefs.getString("quick_launch_apps", "")).size() + " / 8 ứng dụng · Menu trái";
               case 3:
                    UpdateManager updateManager = activity.updateManager;
                    // An empty feed setting means no update server is configured; otherwise the
                    // update manager's last status text is shown.
                    if (updateManager.prefs.getString("feed", "https://updates.example/updates/stable.json").isEmpty()) {
                         return "Chưa cấu hình máy chủ cập nhật";
                    }
                    return updateManager.statusText;
               case 4:
                    // Missing overlay permission is reported first, since updateOverlay needs it
                    // as well as the enabled flag.
                    if (!Settings.canDrawOverlays(activity.cameraNavOverlay.context)) {
                         return "Cần quyền hiển thị trên ứng dụng khác";
                    }
                    // The default true matches the one CameraNavOverlay.updateOverlay reads for
                    // the same key.
                    return activity.cameraNavOverlay.prefs.getBoolean("camera_nav_enabled", true) ? "Đang bật · Quay lại / Lux Home" : "Đang tắt";
               case 6:
                    return activity.demoMode ? "Đang bật · Dữ liệu xem trước" : "Đang tắt · Hiển thị dữ liệu thực";
               case 7:
                    return activity.hvacLearner.freshCandidate() != null ? "Đang nhận nhiệt độ và quạt từ xe" : "Chưa nhận dữ liệu · Kết nối USB điều hoà";
               case 9:
                    return MetalFinish.fromKey(activity.prefs.getString("vehicle_paint", "white")).label;
               case 11:
                    return "Chọn tối đa 8 ứng dụng";
               case 12:
               case 18:
                    // The widget id is stored under the row key itself. A negative id, including
                    // the -1 default, means no widget, and an id whose info lookup returns null
                    // gets the same text.
                    int widgetId = activity.prefs.getInt(key, -1);
                    if (widgetId >= 0) {
                         appWidgetInfo = activity.appWidgetManager.getAppWidgetInfo(widgetId);
                    } else {
                         appWidgetInfo = null;
                    }
                    if (appWidgetInfo != null) {
                         return appWidgetInfo.loadLabel(activity.getPackageManager());
                    }
                    return "Chưa có widget · Chạm để thêm";
               case 14:
                    return ColorTheme.fromKey(activity.prefs.getString("desktop_background", null)).label;
               case 15:
                    return ControlType.fromKeys(activity.prefs.getString("climate_quick_actions", null)).size() + " / 5 nút · Thanh điều hoà cố định theo xe";
               case 16:
                    // Ordinals 0 to 3 of the current right content each have a text; any other
                    // ordinal throws IncompatibleClassChangeError.
                    int ordinal = activity.currentRightContent().ordinal();
                    if (ordinal == 0) {
                         return "Camera 360 · " + activity.labelFor("camera");
                    }
                    if (ordinal == 1) {
                         return "Ứng dụng · " + activity.labelFor("right");
                    }
                    if (ordinal == 2) {
                         return "Để trống";
                    }
                    if (ordinal == 3) {
                         return "Desktop mini · Lưới ứng dụng";
                    }
                    throw new IncompatibleClassChangeError();
               case 17:
                    // The default mode demo matches no case below and, like any unknown mode, gets
                    // the default text.
                    String cameraMode = activity.prefs.getString("camera_mode", "demo");
                    cameraMode.getClass();
                    char modeIndex = 65535;
                    switch (cameraMode) {
                         case "external":
                              modeIndex = 0;
                              break;
                         case "fyt":
                              modeIndex = 1;
                              break;
                         case "embedded":
                              modeIndex = 2;
                              break;
                    }
                    switch (modeIndex) {
                         case 0:
                              return "Giao diện camera nguyên bản";
                         case 1:
                              return "Camera FYT trong ô";
                         case 2:
                              return "Ứng dụng trong ô";
                         default:
                              return "Giao diện mô phỏng";
                    }
               default:
                    return "";
          }
     }
}
