/*
 * Static helpers for a home-screen app, with no fields, so no state is shared between them.
 * verifyApk checks a downloaded update in order: its size, its SHA-256 hash, then the package
 * name, version, minimum SDK and signer certificates it reports, throwing IOException at the first
 * mismatch. The view builders stack on each other: header rows use text views and close buttons,
 * close buttons use ripple backgrounds, and those use rounded or glass drawables, all sized in dp.
 * findLunarMonthStart bisects sunLongitude to find the December solstice, then uses newMoonDay and
 * deltaT to pick the new moon that starts that lunar month in UTC+7.
 */
package app.home;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

public abstract class AppUtils {
    /**
     * Returning normally means the APK was accepted. Any failed check throws, so callers must
     * treat an exception as a rejected update.
     */
    public static void verifyApk(Context context, File apk, UpdateInfo update) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // These cheap checks run before any file is read. The file length must equal the declared
        // size exactly, not merely be at most that size.
        if (!update.isCompatible() || apk.length() != update.sizeBytes) throw new IOException("Sai kích thước hoặc phiên bản APK");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream stream = new FileInputStream(apk)) {
            byte[] buffer = new byte[32768];
            long total = 0;
            int read;
            while ((read = stream.read(buffer)) != -1) {
                total += read;
                // The running total is checked again while reading. A file that grows after the
                // length check is stopped before more than sizeBytes bytes are hashed.
                if (total > update.sizeBytes) throw new IOException("APK vượt kích thước");
                digest.update(buffer, 0, read);
            }
        }
        // bytesToHex produces lowercase hex and the comparison is case-sensitive, so update.sha256
        // must be lowercase to match.
        if (!bytesToHex(digest.digest()).equals(update.sha256)) throw new IOException("Mã SHA-256 không khớp; đã từ chối APK");
        PackageManager pm = context.getPackageManager();
        // GET_SIGNING_CERTIFICATES fills signingInfo, which is the field signingCertHashes reads
        // for both packages.
        PackageInfo incoming = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
        PackageInfo current = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (incoming == null) throw new IOException("Android không đọc được cấu trúc APK");
        if (!context.getPackageName().equals(incoming.packageName)) throw new IOException("APK không phải Lux Home");
        if (incoming.getLongVersionCode() != update.versionCode || !update.versionName.equals(incoming.versionName)) throw new IOException("Phiên bản bên trong APK khác thông tin máy chủ");
        if (incoming.applicationInfo == null || incoming.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT) throw new IOException("APK không tương thích Android trên đầu xe");
        HashSet<String> oldSigners = signingCertHashes(current), newSigners = signingCertHashes(incoming);
        // The signers are compared as sets, so their order does not matter. An empty set for the
        // installed app is rejected even when the incoming set is empty too, so at least one known
        // signer is required.
        if (oldSigners.isEmpty() || !oldSigners.equals(newSigners)) throw new IOException("Chữ ký APK khác bản Lux Home đang cài");
    }

    public static Insets getSystemInsets(WindowInsets insets) {
        // On R and later one call merges the system bars and the display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        DisplayCutout cutout = insets.getDisplayCutout();
        // On older releases each side takes the larger of the system-window inset and the cutout
        // safe inset. For example, a 24 px status bar under an 80 px cutout gives a top inset of
        // 80.
        return Insets.of(
            Math.max(insets.getSystemWindowInsetLeft(), cutout == null ? 0 : cutout.getSafeInsetLeft()),
            Math.max(insets.getSystemWindowInsetTop(), cutout == null ? 0 : cutout.getSafeInsetTop()),
            Math.max(insets.getSystemWindowInsetRight(), cutout == null ? 0 : cutout.getSafeInsetRight()),
            Math.max(insets.getSystemWindowInsetBottom(), cutout == null ? 0 : cutout.getSafeInsetBottom())
        );
    }

    /**
     * The drop listener and the accessibility delegate share onRearrange, so a drag-and-drop move
     * and an accessibility move both report through the same callback.
     */
    public static void setupLayoutListeners(LinearLayout row, Object controller, int index, int size, BiConsumer<Integer, Integer> onRearrange) {
        row.setOnLongClickListener(new DragStartListener(controller, index));
        row.setOnDragListener(new DropListener(controller, index, onRearrange));
        row.setAccessibilityDelegate(new ReorderAccessibilityDelegate(index, size, onRearrange));
    }

    public static FrameLayout createBackgroundLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackground(new HomeBackgroundDrawable(context));
        return layout;
    }
    public static LinearLayout createVerticalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public static BitmapDrawable drawableToBitmapDrawable(Resources resources, Drawable source) {
        if (source == null) return null;
        // The size is 64 dp clamped to 48–128 px. Density 1.5 gives 96, density 2.75 gives 176,
        // clamped to 128, and density 0.5 gives 32, raised to 48.
        int size = Math.min(128, Math.max(48, Math.round(64f * resources.getDisplayMetrics().density)));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The old bounds are restored in finally, so the caller's drawable keeps its original
        // bounds even if draw throws.
        Rect old = new Rect(source.getBounds());
        try {
            source.setBounds(0, 0, size, size);
            source.draw(canvas);
        } finally {
            source.setBounds(old);
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Returns an unmodifiable list of distinct "package/class" lines in first-seen order. Null
     * input gives an empty list. For example, " com.x/com.x.Main \nbad line\ncom.x/com.x.Main"
     * gives just ["com.x/com.x.Main"].
     */
    public static List<String> parseComponentList(String raw) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        if (raw != null) for (String line : raw.split("\n")) {
            // Trimming also removes a trailing \r, so text with CRLF line endings parses the same
            // way.
            String value = line.trim();
            if (value.matches("[a-zA-Z0-9_.$]+/[a-zA-Z0-9_.$]+")) values.add(value);
            // The cap counts only accepted, distinct entries, so invalid or repeated lines do not
            // use up any of the 8 places.
            if (values.size() == 8) break;
        }
        return Collections.unmodifiableList(new ArrayList<>(values));
    }
    // Approximate difference between terrestrial and universal time, in seconds, for a Julian day.
    public static double deltaT(double jd) {
        // Converts the Julian day to a decimal year, so JD 2451545 is the year 2000.0.
        double y = 2000 + (jd - 2451545.0) / 365.2425;
        if (y < 1860) {
            double t = y - 1800;
            return 13.72 - 0.332447 * t + 0.0068612 * t * t + 0.0041116 * Math.pow(t, 3)
                    - 0.00037436 * Math.pow(t, 4) + 0.0000121272 * Math.pow(t, 5) - 0.0000001699 * Math.pow(t, 6) + 0.0000000008750 * Math.pow(t, 7);
        }
        if (y < 1900) return 7.62 + 0.5737 * (y - 1860) - 0.251754 * Math.pow(y - 1860, 2) + 0.01680668 * Math.pow(y - 1860, 3)
                - 0.0004473624 * Math.pow(y - 1860, 4) + Math.pow(y - 1860, 5) / 233174;
        if (y < 1920) return -2.79 + 1.494119 * (y - 1900) - 0.0598939 * Math.pow(y - 1900, 2) + 0.0061966 * Math.pow(y - 1900, 3) - 0.000197 * Math.pow(y - 1900, 4);
        if (y < 1941) return 21.20 + 0.84493 * (y - 1920) - 0.076100 * Math.pow(y - 1920, 2) + 0.0020936 * Math.pow(y - 1920, 3);
        if (y < 1961) return 29.07 + 0.407 * (y - 1950) - Math.pow(y - 1950, 2) / 233 + Math.pow(y - 1950, 3) / 2547;
        if (y < 1986) return 45.45 + 1.067 * (y - 1975) - Math.pow(y - 1975, 2) / 260 - Math.pow(y - 1975, 3) / 718;
        if (y < 2005) return 63.86 + 0.3345 * (y - 2000) - 0.060374 * Math.pow(y - 2000, 2) + 0.0017275 * Math.pow(y - 2000, 3)
                + 0.000651814 * Math.pow(y - 2000, 4) + 0.00002373599 * Math.pow(y - 2000, 5);
        // The example year 2025 lands here: 62.92 + 0.32217·25 + 0.005589·625 ≈ 74.47 seconds.
        if (y < 2050) return 62.92 + 0.32217 * (y - 2000) + 0.005589 * Math.pow(y - 2000, 2);
        // After 2050 a parabola in centuries from 1820 is used. For y = 2100, u = 2.8, so the
        // result is −20 + 250.88 − 28.14 ≈ 202.7 seconds.
        double u = (y - 1820) / 100;
        return -20 + 32 * u * u - 0.5628 * (2150 - y);
    }
    /**
     * Rounds half up, so 22 dp at density 1.5 gives 33 px. dpToPxInt below applies the same
     * formula to an int.
     */
    public static int dpToPx(Context context, float dp) { return Math.round(dp * context.getResources().getDisplayMetrics().density); }
    public static int dpToPxInt(Context context, int dp) { return Math.round(dp * context.getResources().getDisplayMetrics().density); }

    /**
     * Rejoining goes back through parseComponentList, so the output is also filtered,
     * de-duplicated and capped at 8 entries.
     */
    public static String joinComponents(List<String> values) { return String.join("\n", parseComponentList(String.join("\n", values))); }

    /**
     * The label column takes every width left over, through weight 1. The close button is a fixed
     * 48 dp square on the right, and 22 dp of bottom padding separates the row from the content
     * below.
     */
    public static LinearLayout createHeaderRow(Context context, String eyebrow, String title, Runnable onClose) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, 0, 0, dpToPx(context, 22));
        LinearLayout labels = createVerticalLayout(context);
        TextView eyebrowView = createTextView(context, eyebrow, 11, 0xFFAEBED1);
        eyebrowView.setLetterSpacing(.18f);
        labels.addView(eyebrowView);
        TextView heading = createTextView(context, title, 30, 0xFFF2F6FF);
        heading.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams headingParams = createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingParams.topMargin = dpToPx(context, 8);
        labels.addView(heading, headingParams);
        row.addView(labels, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(createCloseButton(context, R.drawable.mdi_close, "Đóng", onClose), createLayoutParams(context, 48, 48));
        return row;
    }
    /**
     * Masking with 0xff stops negative bytes from being sign-extended, so −1 becomes "ff".
     * Locale.ROOT keeps the digits ASCII whatever the device locale.
     */
    public static String bytesToHex(byte[] bytes) { StringBuilder out = new StringBuilder(bytes.length * 2); for (byte value : bytes) out.append(String.format(Locale.ROOT, "%02x", value & 0xff)); return out.toString(); }

    public static String validateHttpsUrl(String raw) {
        try {
            URI uri = new URI(raw);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty() || uri.getUserInfo() != null || uri.getFragment() != null) throw new IllegalArgumentException();
            return uri.toASCIIString();
        } catch (Exception e) { throw new IllegalArgumentException("Địa chỉ cập nhật phải dùng HTTPS hợp lệ"); }
    }
    public static ImageView createTintedImage(Context context, int drawable, int color) {
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(drawable);
        iconView.setColorFilter(color);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return iconView;
    }
    /**
     * The icon gets 12 dp of padding on every side, so inside a 48 dp slot it draws in the central
     * 24 dp.
     */
    public static ImageView createCloseButton(Context context, int drawable, String description, Runnable onClose) {
        ImageView button = createTintedImage(context, drawable, 0xFFF2F6FF);
        button.setPadding(dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12), dpToPx(context, 12));
        button.setContentDescription(description);
        applyRippleBackground(button, 0x90344360, 16);
        button.setOnClickListener(new RunnableClickListener(onClose, 4));
        return button;
    }
    public static void hideSystemBars(Window window) {
        // On R and later nothing happens when the window has no insets controller yet. Older
        // releases use the immersive-sticky visibility flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                SystemBarsHelper.setSwipeTransientBars(controller);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
    /**
     * Non-negative sizes are treated as dp, so 48 at density 2 becomes 96 px. MATCH_PARENT and
     * WRAP_CONTENT are negative and pass through unchanged.
     */
    public static LinearLayout.LayoutParams createLayoutParams(Context context, int width, int height) {
        if (width >= 0) width = dpToPx(context, width);
        if (height >= 0) height = dpToPx(context, height);
        return new LinearLayout.LayoutParams(width, height);
    }

    // Index of the new moon that begins the lunar month containing the December solstice of the given year (UTC+7).
    public static int findLunarMonthStart(int year) {
        // The search starts at local midnight of 1 December of that year:
        // epoch day + 2440588 - .5 is UTC midnight as a Julian day, and the further 7/24 shift
        // moves it to UTC+7. Fifty halvings of the 35-day window leave an error far below a
        // second, and the window start must be below 270 degrees.
        double low = Math.toIntExact(LocalDate.of(year, 12, 1).toEpochDay() + 2440588L) - .5 - 0.2916666666666667, high = low + 35;
        // low always has a longitude below 270 and high has one at or above it, so the crossing
        // stays bracketed. The longitude wraps at 360, not near 270, so within this window the
        // test changes only once.
        for (int i = 0; i < 50; i++) {
            double mid = (low + high) / 2;
            if (sunLongitude(mid) < 270) low = mid;
            else high = mid;
        }
        double solstice = (low + high) / 2;
        // As in newMoonDay, deltaT converts the instant to universal time and the 7/24 shift moves
        // it to UTC+7. The +.5 lines days up with midnight, because Julian days start at noon. k
        // is first estimated as the elapsed days since the January 2000 new moon divided by the
        // mean synodic month. For example, about 9116 days gives 308.7, which rounds to 309.
        int startDay = (int) Math.floor(solstice - deltaT(solstice) / 86400 + 0.2916666666666667 + .5), k = (int) Math.round((solstice - 2451550.09765) / 29.530588853);
        while (newMoonDay(k) > startDay) k--;
        while (newMoonDay(k + 1) <= startDay) k++;
        // After both loops, newMoonDay(k) ≤ startDay < newMoonDay(k + 1). A new moon on the
        // solstice's own local day therefore counts as the start. The method returns the index,
        // not a day number.
        return k;
    }

    // Local (UTC+7) day number of the k-th new moon counted from January 2000.
    public static int newMoonDay(int k) {
        // t measures k in centuries (1236.85 mean months per century). e multiplies the terms that
        // contain the Sun's anomaly, and e·e multiplies the one with twice that anomaly.
        double t = k / 1236.85, t2 = t * t, t3 = t2 * t, t4 = t3 * t, e = 1 - 0.002516 * t - 0.000007400 * t2;
        double jd = 2451550.09765 + 29.530588853 * k + 0.0001337 * t2 - 0.00000015 * t3 + 0.00000000073 * t4;
        double sunAnomaly = 2.5534 + 29.10535669 * k - .0000218 * t2 - .00000011 * t3, moonAnomaly = 201.5643 + 385.81693528 * k + .0107438 * t2
                + .00001239 * t3 - .000000058 * t4, latitude = 160.7108 + 390.67050274 * k - .0016341 * t2 - .00000227 * t3 + .000000011 * t4, omega = 124.7746 - 1.5637558 * k + .0020691 * t2 + .00000215 * t3;
        // The correction is in days. It is added to the mean new-moon Julian day before the
        // conversion to a local date.
        double correction = -.4072 * sinDegrees(moonAnomaly) + .17241 * e * sinDegrees(sunAnomaly) + .01608 * sinDegrees(2 * moonAnomaly)
                + .01039 * sinDegrees(2 * latitude) + .00739 * e * sinDegrees(moonAnomaly - sunAnomaly) - .00514 * e * sinDegrees(moonAnomaly + sunAnomaly)
                + .00208 * e * e * sinDegrees(2 * sunAnomaly) - .00111 * sinDegrees(moonAnomaly - 2 * latitude) - .00057 * sinDegrees(moonAnomaly + 2 * latitude)
                + .00056 * e * sinDegrees(2 * moonAnomaly + sunAnomaly) - .00042 * sinDegrees(3 * moonAnomaly) + .00042 * e * sinDegrees(sunAnomaly + 2 * latitude)
                + .00038 * e * sinDegrees(sunAnomaly - 2 * latitude) - .00024 * e * sinDegrees(2 * moonAnomaly - sunAnomaly) - .00017 * sinDegrees(omega)
                - .00007 * sinDegrees(moonAnomaly + 2 * sunAnomaly) + .00004 * sinDegrees(2 * moonAnomaly - 2 * latitude) + .00004 * sinDegrees(3 * sunAnomaly)
                + .00003 * sinDegrees(moonAnomaly + sunAnomaly - 2 * latitude) + .00003 * sinDegrees(2 * moonAnomaly + 2 * latitude)
                - .00003 * sinDegrees(moonAnomaly + sunAnomaly + 2 * latitude) + .00003 * sinDegrees(moonAnomaly - sunAnomaly + 2 * latitude)
                - .00002 * sinDegrees(moonAnomaly - sunAnomaly - 2 * latitude) - .00002 * sinDegrees(3 * moonAnomaly + sunAnomaly)
                + .00002 * sinDegrees(4 * moonAnomaly) + .000325 * sinDegrees(299.77 + .107408 * k - .009173 * t2)
                + .000165 * sinDegrees(251.88 + .016321 * k) + .000164 * sinDegrees(251.83 + 26.651886 * k)
                + .000126 * sinDegrees(349.42 + 36.412478 * k) + .000110 * sinDegrees(84.66 + 18.206239 * k)
                + .000062 * sinDegrees(141.74 + 53.303771 * k) + .000060 * sinDegrees(207.14 + 2.453732 * k)
                + .000056 * sinDegrees(154.84 + 7.306860 * k) + .000047 * sinDegrees(34.52 + 27.261239 * k)
                + .000042 * sinDegrees(207.19 + .121824 * k) + .000040 * sinDegrees(291.34 + 1.844379 * k)
                + .000037 * sinDegrees(161.72 + 24.198154 * k) + .000035 * sinDegrees(239.56 + 25.513099 * k)
                + .000023 * sinDegrees(331.55 + 3.592518 * k);
        // The result is a local calendar day number. For example, a new moon at 20:00 UTC has a
        // fraction of .3333, and .3333 + .2917 + .5 = 1.125, so it falls on the next local date at
        // 03:00.
        return (int) Math.floor(jd + correction - deltaT(jd) / 86400 + 0.2916666666666667 + .5);
    }

    public static double sinDegrees(double degrees) { return Math.sin(Math.toRadians(degrees)); }
    /**
     * The method always works on a copy, and the source list is never changed. Invalid or equal
     * indices return an unchanged copy. Removing before inserting leaves the item at index to, so
     * moving 0 to 2 turns [A,B,C,D] into [B,C,A,D].
     */
    public static <T> ArrayList<T> moveItem(List<T> source, int from, int to) {
        ArrayList<T> moved = new ArrayList<>(source);
        if (from >= 0 && to >= 0 && from < moved.size() && to < moved.size() && from != to) moved.add(to, moved.remove(from));
        return moved;
    }
    // Solar longitude in degrees [0, 360) for a Julian day.
    public static double sunLongitude(double jd) {
        // t is Julian centuries from JD 2451545. The longitude is the mean longitude plus a
        // three-term equation of centre in the mean anomaly.
        double t = (jd - 2451545) / 36525, t2 = t * t;
        double mean = 280.46645 + 36000.76983 * t + .0003032 * t2;
        double anomaly = 357.5291 + 35999.0503 * t + .0001559 * t2 - .00000048 * t2 * t;
        double equation = (1.9146 - .004817 * t - .000014 * t2) * sinDegrees(anomaly) + (.019993 - .000101 * t) * sinDegrees(2 * anomaly)
                + .00029 * sinDegrees(3 * anomaly);
        double longitude = mean + equation;
        // Java's % keeps the sign of its left operand, hence the second step. −30 maps to 330 and
        // 390 maps to 30.
        return ((longitude % 360) + 360) % 360;
    }
    public static TextView createTextView(Context context, String text, int textSize, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        // The size is in dp, not sp, so the system font-scale setting does not enlarge these
        // labels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.setFontFeatureSettings("kern");
        view.setIncludeFontPadding(false);
        return view;
    }
    public static GradientDrawable createRoundedBackground(Context context, int color, int radius, int strokeColor) {
        // Transparent, white or small-radius (<8 dp) requests get a plain GradientDrawable.
        // applyRippleBackground relies on this for its white ripple mask. Every other request gets
        // a GlassDrawable with a 1 dp stroke width.
        if (color == Color.TRANSPARENT || color == Color.WHITE || radius < 8) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(dpToPx(context, radius));
            if (strokeColor != Color.TRANSPARENT) drawable.setStroke(dpToPx(context, 1), strokeColor);
            return drawable;
        }
        return new GlassDrawable(color, strokeColor, dpToPx(context, radius), dpToPx(context, 1));
    }

    /**
     * Each signer certificate is hashed with a fresh SHA-256 digest and stored as lowercase hex. A
     * package without signingInfo yields an empty set, which verifyApk treats as a failure when it
     * is the installed app.
     */
    public static HashSet<String> signingCertHashes(PackageInfo pkg) throws NoSuchAlgorithmException { HashSet<String> hashes = new HashSet<>(); if (pkg.signingInfo != null) for (Signature signature : pkg.signingInfo.getApkContentsSigners()) hashes.add(bytesToHex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()))); return hashes; }

    public static void applyRippleBackground(View view, int color, int radius) {
        // The white mask uses the same radius as the content, so the ripple stays clipped to the
        // rounded shape.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x2944C8F4), createRoundedBackground(view.getContext(), color, radius, Color.TRANSPARENT), createRoundedBackground(view.getContext(), Color.WHITE, radius, Color.TRANSPARENT)));
        view.setFocusable(true);
    }
}
