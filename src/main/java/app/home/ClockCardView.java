/*
 * Shows a clock card that draws one of ten faces, each pairing a background image, colour and font
 * with its own placement of time and date text. The constructor restores the saved face index and
 * builds a background view under a text layer holding the time, date and two digit views. It then
 * calls applyStyle, which restyles the text, toggles the digit views, refreshes the bitmap and
 * calls layoutViews. Touch swipes and accessibility scroll actions both go through cycleFace,
 * which saves the new index and restyles. timeView's text is the source of the time, and splitTime
 * copies it into the hour and minute views.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

/**
 * Swipeable clock card. The five FACE_* arrays are indexed in parallel by faceIndex and must keep
 * the same length, since the index is wrapped by FACE_COLORS.length.
 */
@SuppressWarnings("deprecation")
public final class ClockCardView extends FrameLayout {

    // Mỗi mẫu có: tên hiển thị, tên rút gọn, ảnh nền, màu, font
    public static final String[] FACE_NAMES = {
            "Aurora Crystal", "Sapphire Atelier", "Obsidian Noir",
            "Champagne Atelier", "Lunar Orbit", "Titanium Chrono",
            "Emerald Silk", "Rose Quartz", "Midnight Horizon", "Pearl Eclipse"
    };



    public static final String[] FACE_SHORT_NAMES = {
            "AURORA", "SAPPHIRE", "OBSIDIAN", "CHAMPAGNE", "LUNAR",
            "TITANIUM", "EMERALD", "ROSE QUARTZ", "HORIZON", "PEARL"
    };

    public static final int[] FACE_DRAWABLES = {
            R.drawable.lux_clock_aurora, R.drawable.lux_clock_sapphire,
            R.drawable.lux_clock_obsidian, R.drawable.lux_clock_champagne,
            R.drawable.lux_clock_lunar, R.drawable.lux_clock_titanium,
            R.drawable.lux_clock_emerald, R.drawable.lux_clock_rose,
            R.drawable.lux_clock_horizon, R.drawable.lux_clock_pearl
    };



    /**
     * Colours as signed ARGB ints; the selected one always tints the date, and it tints the time
     * only on faces 3, 6 and 7.
     */
    public static final int[] FACE_COLORS = {
            -6496267, -5057299, -2498584, -2508153, -4270353,
            -4860182, -5777987, -2113845, -2507876, -2171671
    };
    /**
     * Family names handed to Typeface.create; face 6 alone is created italic.
     */
    public static final String[] FACE_FONTS = {
            "sans-serif-light", "sans-serif-light", "serif", "serif",
            "sans-serif-thin", "monospace", "serif", "sans-serif-condensed-light",
            "sans-serif-thin", "serif"
    };

    /**
     * Private store named lux_home; the face index lives under signature_clock_face, read in the
     * constructor and written in cycleFace.
     */
    public final SharedPreferences prefs;
    // Vùng chứa chữ: dịch theo tay khi vuốt, mờ rồi hiện lại khi đổi mẫu
    public final FrameLayout textContainer;
    public final ClockFaceView faceImage;
    public final TextView timeView;
    public final TextView dateView;
    public final TextView hourView;
    public final TextView minuteView;
    /**
     * The constructor and cycleFace both wrap it with floorMod, so every array lookup by it stays
     * in range.
     */
    public int faceIndex;
    /**
     * Captured on ACTION_DOWN; move and up both measure their travel from this point.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * Turns true mid-drag once the swipe test passes, and is cleared on down, up and cancel.
     */
    public boolean swiping;

    public ClockCardView(HomeActivity activity) {
        super(activity);
        prefs = activity.getSharedPreferences("lux_home", Context.MODE_PRIVATE);
        // floorMod keeps a stale or negative stored index in range: stored 12 becomes 2, and
        // stored -1 becomes 9.
        faceIndex = Math.floorMod(prefs.getInt("signature_clock_face", 0), FACE_COLORS.length);
        setFocusable(true);
        setClickable(true);
        setClipToOutline(true);
        setBackground(AppUtils.createRoundedBackground(activity, -1978590160, 14, 0));

        // Added first, so FrameLayout draws the background image beneath the text layer added
        // next.
        faceImage = new ClockFaceView(this, activity);
        addView(faceImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textContainer = new FrameLayout(activity);
        addView(textContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        timeView = AppUtils.createTextView(activity, "", 52, -854273);
        timeView.setSingleLine(true);
        // Tabular figures give every digit the same advance, so the time keeps its width as digits
        // change.
        timeView.setFontFeatureSettings("tnum");
        dateView = AppUtils.createTextView(activity, "", 14, -5325103);
        dateView.setMaxLines(2);
        dateView.setLineSpacing(AppUtils.dpToPx(activity, 2), 1f);
        textContainer.addView(timeView);
        textContainer.addView(dateView);
        // Built by createDigitView and added after the time and date, so on face 5 they draw above
        // the transparent timeView.
        hourView = createDigitView(activity);
        minuteView = createDigitView(activity);
        textContainer.addView(hourView);
        textContainer.addView(minuteView);

        // Theo dõi mỗi lần chữ giờ thay đổi
        timeView.addTextChangedListener(new InputWatcher(this, 0));

        // Runs last because it styles and lays out every child created above.
        applyStyle();
    }

    /**
     * Digit views are hidden from accessibility because timeView still holds the full time text.
     */
    public static TextView createDigitView(HomeActivity activity) {
        TextView view = AppUtils.createTextView(activity, "", 43, -1050885);
        view.setTypeface(Typeface.create("monospace", Typeface.NORMAL));
        view.setFontFeatureSettings("tnum");
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        view.setShadowLayer(AppUtils.dpToPx(activity, 3), 0, AppUtils.dpToPx(activity, 1), 0xC0000000);
        return view;
    }

    /**
     * Faces 1, 3 and 9 use smaller, left-aligned text that starts at the middle of the card.
     */
    public boolean hasAnalogDial() {
        return faceIndex == 1 || faceIndex == 3 || faceIndex == 9;
    }

    /**
     * Restyles every child for the current faceIndex. It reads only faceIndex and the arrays, so
     * it can be rerun at any time, as cycleFace does after each change.
     */
    public void applyStyle() {
        boolean analogFace = hasAnalogDial();
        int color = FACE_COLORS[faceIndex];
        // Sizes in dp: 31 for analog faces, 43 for face 5, 49 for faces 2 and 6, 46 for face 4, and
        // 54 otherwise.
        float timeSize = analogFace ? 31f : faceIndex == 5 ? 43f : faceIndex == 2 || faceIndex == 6 ? 49f : faceIndex == 4 ? 46f : 54f;
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeSize);
        timeView.setTypeface(Typeface.create(FACE_FONTS[faceIndex], faceIndex == 6 ? Typeface.ITALIC : Typeface.NORMAL));
        // Face 5 shows time through the split digit views, so timeView keeps its text but is fully
        // transparent and unshadowed.
        timeView.setTextColor(faceIndex == 5 ? 0x00000000 : faceIndex == 3 || faceIndex == 6 || faceIndex == 7 ? color : -1050885);
        // Letter spacing is in ems: 0.07 for face 5, 0.03 for face 8, none otherwise.
        timeView.setLetterSpacing(faceIndex == 5 ? .07f : faceIndex == 8 ? .03f : 0f);
        timeView.setShadowLayer(faceIndex == 5 ? 0f : AppUtils.dpToPx(getContext(), 4), 0, AppUtils.dpToPx(getContext(), 1), faceIndex == 5 ? 0 : 0xB0000000);

        // Date size drops from 14 to 12 dp alongside the smaller analog time text.
        float dateSize = analogFace ? 12f : 14f;
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize);
        dateView.setTextColor(color);
        dateView.setShadowLayer(AppUtils.dpToPx(getContext(), 3), 0, AppUtils.dpToPx(getContext(), 1), 0xE0000000);
        // Analog faces and face 4 align text to the left, matching the left margins layoutViews
        // gives them; all other faces centre it.
        timeView.setGravity(analogFace || faceIndex == 4 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        dateView.setGravity(analogFace || faceIndex == 4 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);

        // Only face 5 shows the digit views; on every other face they are GONE and timeView
        // carries the time.
        hourView.setVisibility(faceIndex == 5 ? VISIBLE : GONE);
        minuteView.setVisibility(faceIndex == 5 ? VISIBLE : GONE);
        // Copies the current time into the digits so they are filled as soon as face 5 shows them.
        splitTime();
        // Placement depends on faceIndex too, so layout is refreshed after every style change.
        layoutViews();
        int faceRes = FACE_DRAWABLES[faceIndex];
        // faceImage.imageRes caches the decoded resource id. inScaled false keeps the bitmap at its
        // stored pixel size instead of scaling it for density.
        if (faceRes != faceImage.imageRes) {
            // Chỉ giải mã lại ảnh nền khi mẫu thực sự đổi
            faceImage.imageRes = faceRes;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            faceImage.image = BitmapFactory.decodeResource(faceImage.getResources(), faceRes, options);
        }
        faceImage.invalidate();

        // The face number is 1-based, so index 0 reads as 1/10. The fixed 10 must change with the
        // array length.
        setContentDescription("Đồng hồ và lịch: " + FACE_NAMES[faceIndex]
                + ". Mẫu " + (faceIndex + 1) + "/10. "
                + "Vuốt trái hoặc phải để đổi kiểu");
        faceImage.invalidate();
    }

    /**
     * Positions time, date and digits for the current face, using dp sizes and fractions of the
     * card width. It builds new layout params on each call, so running it again fully replaces the
     * previous placement.
     */
    public void layoutViews() {
        Context context = getContext();
        // Before the first layout pass width is 0, so 240 dp is used. onSizeChanged reruns this
        // with the real width.
        int width = getWidth() > 0 ? getWidth() : AppUtils.dpToPx(context, 240);

        // Vị trí chữ giờ/ngày được chỉnh riêng theo từng mẫu
        boolean analogFace = hasAnalogDial();
        boolean lunarFace = faceIndex == 4;
        // Time box height: 44 dp on analog faces, 76 dp on face 5, 64 dp otherwise.
        FrameLayout.LayoutParams timeParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(context, analogFace
                        ? 44 : faceIndex == 5 ? 76 : 64),
                Gravity.TOP);
        timeParams.topMargin = AppUtils.dpToPx(context, analogFace
                ? 16 : faceIndex == 5 ? 0 : 9);
        // Analog faces start text at 49% of the width: on a 300 px card leftMargin is 147 px.
        timeParams.leftMargin = analogFace
                ? Math.round(width * .49f)
                : AppUtils.dpToPx(context, lunarFace ? 14 : faceIndex == 5 ? 0 : 8);
        // Face 4's 74 dp right margin stops its left-aligned text well short of the right edge.
        timeParams.rightMargin = AppUtils.dpToPx(context, analogFace ? 5 : lunarFace ? 74
                : faceIndex == 5 ? 0 : 8);
        timeView.setLayoutParams(timeParams);

        FrameLayout.LayoutParams dateParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(context, analogFace ? 40 : 38),
                Gravity.TOP);
        // Each date top sits just under its time box: analog 16 + 44 = 60 against 62, face 5 0 +
        // 76 = 76 against 79, others 9 + 64 = 73 against 75.
        dateParams.topMargin = AppUtils.dpToPx(context, analogFace ? 62
                : faceIndex == 5 ? 79 : 75);
        // Date text shares the time text's left edge.
        dateParams.leftMargin = timeParams.leftMargin;
        // Face 5 is not singled out here, so its date keeps the 8 dp right margin while its time
        // uses 0.
        dateParams.rightMargin = AppUtils.dpToPx(context, analogFace ? 5 : lunarFace ? 74 : 8);
        dateView.setLayoutParams(dateParams);

        // Index 0 places hourView and index 1 places minuteView; both are 64 dp high and 12 dp
        // from the top.
        for (int index = 0; index < 2; index++) {
            FrameLayout.LayoutParams digitParams = new FrameLayout.LayoutParams(
                    Math.round(width * .39f), AppUtils.dpToPx(context, 64), Gravity.TOP | Gravity.LEFT);
            // Each digit takes 39% of the width, at 7.5% and 53.5%. On 400 px that gives width 156
            // and lefts 30 and 214, leaving a 28 px gap.
            digitParams.leftMargin = Math.round(width * (index == 0 ? .075f : .535f));
            digitParams.topMargin = AppUtils.dpToPx(context, 12);
            (index == 0 ? hourView : minuteView).setLayoutParams(digitParams);
        }
    }

    /**
     * direction is +1 or -1. floorMod wraps 9+1 to 0 and 0-1 to 9. The face is saved before
     * restyling.
     */
    public void cycleFace(int direction) {
        faceIndex = Math.floorMod(faceIndex + direction, FACE_COLORS.length);
        // apply() writes the preference in the background and returns at once, so storage does not
        // hold up the restyle.
        prefs.edit().putInt("signature_clock_face", faceIndex).apply();
        applyStyle();
        // Làm mờ rồi hiện lại vùng chữ để báo đã đổi mẫu
        textContainer.setAlpha(.3f);
        // The fade starts from 0.3 and takes 180 ms; a new touch down cancels it.
        textContainer.animate().alpha(1f).setDuration(180).start();
    }

    public void splitTime() {
        // Reads whatever timeView currently shows; applyStyle calls this so the digits match the
        // text at restyle time.
        String time = timeView.getText().toString();
        int separator = time.indexOf(':');
        // Text without a colon leaves the old digits. Only the first colon splits, so "12:30:05"
        // gives 12 and 30:05.
        if (separator >= 0) {
            hourView.setText(time.substring(0, separator));
            minuteView.setText(time.substring(separator + 1));
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Swipes are also offered as scroll actions; performAccessibilityAction maps them to face
        // changes.
        info.setScrollable(true);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Digit widths and analog left margins are fractions of the width, so any size change
        // needs a fresh layout.
        layoutViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move, up and cancel are all consumed here, which keeps the whole gesture on this
        // card; only other actions reach the default handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                swiping = false;
                // Stops a running return or fade animation so the drag starts from the current
                // state.
                textContainer.animate().cancel();
                // Returning true on down is what lets the view receive the move and up events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - touchStartX;
                float dy = event.getY() - touchStartY;
                // A swipe needs horizontal travel beyond touch slop and greater than vertical
                // travel. Once set, it stays set until up or cancel.
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(dy)) swiping = true;
                if (swiping) {
                    // Dịch vùng chữ theo tay khi đang vuốt
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Text follows at 12% of finger travel, so a 100 px drag shifts it 12 px.
                    textContainer.setTranslationX(dx * 0.12f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dx = event.getX() - touchStartX;
                // Travel is measured again at release, so a swipe that drifts back toward its
                // start before lifting no longer changes the face.
                float dyUp = event.getY() - touchStartY;
                // A face change needs 32 dp of mostly horizontal travel. Shorter swipes only
                // restore the text and count as a click.
                if (swiping && Math.abs(dx) >= AppUtils.dpToPx(getContext(), 32)
                        && Math.abs(dx) > Math.abs(dyUp)) {
                    // Vuốt từ phải sang trái đi tới mẫu kế; ngược lại lùi về mẫu trước
                    cycleFace(dx < 0 ? 1 : -1);
                } else {
                    // Không phải một lần vuốt: xử lý như một lần chạm
                    super.performClick();
                }
                // Alpha is reset too, because a fade cancelled on touch down may have been left
                // below 1.
                textContainer.animate().translationX(0f).alpha(1f).setDuration(180).start();
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel restores the text but never changes the face or clicks.
                textContainer.animate().translationX(0f).alpha(1f).setDuration(180).start();
                swiping = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Always reports the click as handled, whatever super returns.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                || action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            // Cuộn tới/lui qua trợ năng: tiến/lùi một mẫu giống như vuốt cảm ứng
            cycleFace(action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD ? 1 : -1);
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }
}
