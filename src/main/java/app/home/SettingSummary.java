package app.home;

import android.appwidget.AppWidgetProviderInfo;
import android.provider.Settings;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Function;

/**
 * Maps a settings row key to its summary text, and unknown keys return an empty string. The input
 * must be a non-null String, because str.getClass() throws on null.
 */
public final class SettingSummary implements Function {
     public final HomeActivity activity;

     public SettingSummary(HomeActivity homeActivity) {
          this.activity = homeActivity;
     }

     @Override
     public final Object apply(Object obj) {
          AppWidgetProviderInfo appWidgetInfo;
          String str = (String) obj;
          int i = HomeActivity.STATE_NONE;
          str.getClass();
          char c = 65535;
          // The first switch turns the key into an index for the second. The index 65535 means the
          // key is unknown.
          switch (str) {
               case "performance":
                    c = 0;
                    break;
               case "camera":
                    c = 1;
                    break;
               case "quick_launch":
                    c = 2;
                    break;
               case "update":
                    c = 3;
                    break;
               case "camera_navigation":
                    c = 4;
                    break;
               case "map":
                    c = 5;
                    break;
               case "demo":
                    c = 6;
                    break;
               case "hvac":
                    c = 7;
                    break;
               case "music":
                    c = '\b';
                    break;
               case "paint":
                    c = '\t';
                    break;
               case "right":
                    c = '\n';
                    break;
               case "mini_desktop":
                    c = 11;
                    break;
               case "map_widget":
                    c = '\f';
                    break;
               case "climate":
                    c = '\r';
                    break;
               case "wallpaper":
                    c = 14;
                    break;
               case "climate_buttons":
                    c = 15;
                    break;
               case "right_content":
                    c = 16;
                    break;
               case "camera_mode":
                    c = 17;
                    break;
               case "music_widget":
                    c = 18;
                    break;
          }
          HomeActivity homeActivity = this.activity;
          switch (c) {
               case 0:
                    return homeActivity.prefs.getBoolean("performance_compact", false) ? "Chế độ nhẹ · RAM, CPU và khung hình" : "Cân bằng · RAM, CPU và khung hình";
               case 1:
               // These keys all pass the key itself to labelFor.
               case 5:
               case '\b':
               case '\n':
               case '\r':
                    return homeActivity.labelFor(str);
               case 2:
                    // Shows the number of parsed quick-launch components against the limit of 8
                    // written in the text.
                    return AppUtils.parseComponentList(homeActivity.prefs.getString("quick_launch_apps", "")).size() + " / 8 ứng dụng · Menu trái";
               case 3:
                    UpdateManager updateManager = homeActivity.refresher;
                    // An empty feed string means no update server is set. The default value is not
                    // empty.
                    if (updateManager.prefs.getString("feed", "https://updates.example/updates/stable.json").isEmpty()) {
                         return "Chưa cấu hình máy chủ cập nhật";
                    }
                    return updateManager.statusText;
               case 4:
                    // Missing overlay permission is reported before the on/off preference, because
                    // the bar cannot show without it.
                    if (!Settings.canDrawOverlays(homeActivity.cameraProbe.context)) {
                         return "Cần quyền hiển thị trên ứng dụng khác";
                    }
                    return homeActivity.cameraProbe.prefs.getBoolean("camera_nav_enabled", true) ? "Đang bật · Quay lại / Lux Home" : "Đang tắt";
               case 6:
                    return homeActivity.demoMode ? "Đang bật · Dữ liệu xem trước" : "Đang tắt · Hiển thị dữ liệu thực";
               case 7:
                    return homeActivity.dataReceiver.freshCandidate() != null ? "Đang nhận nhiệt độ và quạt từ xe" : "Chưa nhận dữ liệu · Kết nối USB điều hoà";
               case '\t':
                    return MetalFinish.fromKey(homeActivity.prefs.getString("vehicle_paint", "white")).label;
               case 11:
                    return "Chọn tối đa 8 ứng dụng";
               case '\f':
               case 18:
                    // The widget id is stored under the row key itself, and a negative id means
                    // none. A missing widget also yields null info and the add prompt.
                    int widgetId = homeActivity.prefs.getInt(str, -1);
                    if (widgetId >= 0) {
                         appWidgetInfo = homeActivity.appWidgetManager.getAppWidgetInfo(widgetId);
                    } else {
                         appWidgetInfo = null;
                    }
                    if (appWidgetInfo != null) {
                         return appWidgetInfo.loadLabel(homeActivity.getPackageManager());
                    }
                    return "Chưa có widget · Chạm để thêm";
               case 14:
                    return ColorTheme.fromKey(homeActivity.prefs.getString("desktop_background", null)).label;
               case 15:
                    return ControlType.fromKeys(homeActivity.prefs.getString("climate_quick_actions", null)).size() + " / 5 nút · Thanh điều hoà cố định theo xe";
               case 16:
                    // Ordinals 0 to 3 are camera, app, empty and mini desktop. An ordinal with no
                    // branch throws IncompatibleClassChangeError.
                    int ordinal = homeActivity.currentRightContent().ordinal();
                    if (ordinal == 0) {
                         return "Camera 360 · " + homeActivity.labelFor("camera");
                    }
                    if (ordinal == 1) {
                         return "Ứng dụng · " + homeActivity.labelFor("right");
                    }
                    if (ordinal == 2) {
                         return "Để trống";
                    }
                    if (ordinal == 3) {
                         return "Desktop mini · Lưới ứng dụng";
                    }
                    throw new IncompatibleClassChangeError();
               case 17:
                    // The default "demo", and any unrecognised mode, fall through to the
                    // simulated-interface text.
                    String string = homeActivity.prefs.getString("camera_mode", "demo");
                    string.getClass();
                    char c2 = 65535;
                    switch (string) {
                         case "external":
                              c2 = 0;
                              break;
                         case "fyt":
                              c2 = 1;
                              break;
                         case "embedded":
                              c2 = 2;
                              break;
                    }
                    switch (c2) {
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
