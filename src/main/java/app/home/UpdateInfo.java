/*
 * Parses and validates an update manifest from a JSON string, failing with
 * IllegalArgumentException, or JSONException for missing or mistyped keys. The schema and package
 * must match before any other field is read. isCompatible then decides whether the parsed version
 * is newer than 51 and installable on the running SDK.
 */
package app.home;

import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {
  public final long versionCode;
  public final String rawJson;
  public final long sizeBytes;
  public final String versionName;
  public final int minSdk;
  public final String sha256;
  public final String notes;
  public final String apkUrl;

  public UpdateInfo(String json) throws JSONException {
    JSONObject object = new JSONObject(json);
    // Wrong schema or package throws the "not for Lux Home" message; every later check failure
    // throws the generic "invalid" message.
    if (object.getInt("schema") == 1 && "io.fennevia.luxhome".equals(object.getString("packageName"))) {
      this.versionCode = object.getLong("versionCode");
      this.versionName = object.getString("versionName");
      this.sizeBytes = object.getLong("sizeBytes");
      this.minSdk = object.getInt("minSdk");
      this.apkUrl = AppUtils.validateHttpsUrl(object.getString("apkUrl"));
      this.sha256 = object.getString("sha256").toLowerCase(Locale.ROOT);
      this.notes = object.optString("notes", "");
      if (this.versionCode > 0L && this.versionName != null) {
        int length = this.versionName.length();
        int index = 0;

        // the version name must contain at least one non-whitespace character
        while(index < length) {
          int codePoint = this.versionName.codePointAt(index);
          if (!Character.isWhitespace(codePoint)) {
            // Reached on the first non-whitespace code point; an all-whitespace name ends the loop
            // and throws. Requires a name of at most 64 chars, 64 hex digits, size 1 to 157286400
            // bytes, and minSdk 29 to 1000.
            if (this.versionName.length() <= 64 && this.sha256 != null && this.sha256.matches("[a-fA-F0-9]{64}") && this.sizeBytes > 0L && this.sizeBytes <= 157286400L && this.minSdk >= 29 && this.minSdk <= 1000) {
              if (this.notes.length() > 6000) {
                throw new IllegalArgumentException("Mô tả phiên bản quá dài");
              }

              // Stores the re-serialized object rather than the input string.
              this.rawJson = object.toString();
              return;
            }
            break;
          }

          index += Character.charCount(codePoint);
        }
      }

      throw new IllegalArgumentException("Thông tin phiên bản không hợp lệ");
    } else {
      throw new IllegalArgumentException("Gói cập nhật không dành cho Lux Home");
    }
  }

  // newer than version code 51 and installable on this device
  public final boolean isCompatible() {
    int sdk = Build.VERSION.SDK_INT;
    // Version 52 with minSdk 29 on SDK 33 returns true; versionCode 51 always returns false.
    return this.versionCode > 51L && sdk >= this.minSdk;
  }
}
