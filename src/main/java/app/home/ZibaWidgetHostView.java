/*
 * Hosts app widgets and, when enabled, restyles one specific music widget after each layout pass
 * and each RemoteViews update. isZibaWidget picks out that provider by package and class name.
 * findProviderView resolves view ids by name from the provider's own resources. adjustLayout
 * checks every expected view, parent and layout param type and returns at the first mismatch
 * without changing anything. It writes sizes, margins, text settings and rules only where they
 * differ from the target values, so later passes make no further layout requests.
 */
package app.home;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

public final class ZibaWidgetHostView extends AppWidgetHostView {
  /**
   * Fixed at construction; when false, this view acts like a plain AppWidgetHostView.
   */
  public final boolean enabled;
  public ZibaWidgetHostView(Context context, boolean enabled) { super(context); this.enabled = enabled; }
  /**
   * A null info or provider returns false instead of throwing.
   */
  public static boolean isZibaWidget(AppWidgetProviderInfo info) { return info != null && info.provider != null && "com.zing.mp3".equals(info.provider.getPackageName()) && "com.zing.mp3.ui.appwidget.ZibaAppWidget".equals(info.provider.getClassName()); }
  /**
   * Needs the view to already have layout params; setLayoutParams, which requests a new layout,
   * runs only when a size is not already MATCH_PARENT.
   */
  public static void fillParent(View view) { ViewGroup.LayoutParams params = view.getLayoutParams(); if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != ViewGroup.LayoutParams.MATCH_PARENT) { params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT; view.setLayoutParams(params); } }
  /**
   * Converts dp to whole pixels, rounding to nearest; at density 2.75, 64 dp gives 176 px.
   */
  public int px(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }
  public View findProviderView(String name) {
    AppWidgetProviderInfo info = getAppWidgetInfo(); if (info == null) return null;
    // The provider's package resources are used because the inflated views carry that package's
    // ids; an unknown package or id name gives null.
    try { Resources res = getContext().getPackageManager().getResourcesForApplication(info.provider.getPackageName()); int id = res.getIdentifier(name, "id", info.provider.getPackageName()); return id == 0 ? null : findViewById(id); } catch (PackageManager.NameNotFoundException ignored) { return null; }
  }
  public void adjustLayout() {
    if (!isZibaWidget(getAppWidgetInfo())) return;
    View thumb = findProviderView("imgThumb"), image = findProviderView("bg"), title = findProviderView("tvTitle"), artist = findProviderView("tvArtist"), buttons = findProviderView("buttons");
    // All five views must exist with these types, otherwise the widget is left as its provider
    // built it.
    if (!(thumb instanceof ImageView) || !(image instanceof ImageView) || !(title instanceof TextView) || !(artist instanceof TextView) || !(buttons instanceof LinearLayout)) return;
    ViewParent pictureParent = image.getParent();
    if (!(pictureParent instanceof FrameLayout content)) return;
    ViewParent textParent = title.getParent();
    if (!(textParent instanceof RelativeLayout text)) return;
    ViewGroup.LayoutParams thumbLayout = thumb.getLayoutParams(); if (!(thumbLayout instanceof FrameLayout.LayoutParams thumbParams)) return;
    ViewGroup.LayoutParams titleLayout = title.getLayoutParams(); if (!(titleLayout instanceof RelativeLayout.LayoutParams titleParams)) return;
    ViewGroup.LayoutParams artistLayout = artist.getLayoutParams(); if (!(artistLayout instanceof RelativeLayout.LayoutParams artistParams)) return;
    ViewGroup.LayoutParams buttonsLayout = buttons.getLayoutParams(); if (!(buttonsLayout instanceof RelativeLayout.LayoutParams buttonParams)) return;
    // The frame, background image and text container are stretched to fill their parents.
    fillParent(content); fillParent(image); fillParent(text);
    if (text.getPaddingLeft() != 0 || text.getPaddingTop() != 0 || text.getPaddingRight() != 0 || text.getPaddingBottom() != 0) text.setPadding(0, 0, 0, 0);
    // The thumbnail becomes a 64 dp square, 8 dp from the start edge and centred vertically.
    if (thumbParams.width != px(64f) || thumbParams.height != px(64f) || thumbParams.leftMargin != px(8f) || thumbParams.topMargin != 0 || thumbParams.bottomMargin != 0 || thumbParams.gravity != (Gravity.START | Gravity.CENTER_VERTICAL)) {
      thumbParams.width = thumbParams.height = px(64f); thumbParams.leftMargin = px(8f); thumbParams.rightMargin = 0; thumbParams.bottomMargin = 0; thumbParams.topMargin = 0; thumbParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL; thumb.setLayoutParams(thumbParams);
    }
    TextView titleView = (TextView) title, artistView = (TextView) artist;
    // getTextSize is in pixels, so the target is compared in pixels, and up to half a pixel counts
    // as equal; at density 2.75, 13 dp is 35.75 px against px(13f) of 36, a gap of 0.25, so
    // nothing changes.
    if (Math.abs(titleView.getTextSize() - px(13f)) > .5f) titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
    if (Math.abs(artistView.getTextSize() - px(11f)) > .5f) artistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
    // Single-line and end-ellipsis settings are written only when they differ, so repeat passes
    // leave the text views as they are.
    if (titleView.getMaxLines() != 1) titleView.setSingleLine(true);
    if (titleView.getEllipsize() != TextUtils.TruncateAt.END) titleView.setEllipsize(TextUtils.TruncateAt.END);
    if (artistView.getMaxLines() != 1) artistView.setSingleLine(true);
    if (artistView.getEllipsize() != TextUtils.TruncateAt.END) artistView.setEllipsize(TextUtils.TruncateAt.END);
    // Title and artist start 80 dp in, past the thumbnail's 8 dp margin and 64 dp width plus an 8
    // dp gap, with top gaps of 10 dp for the title and 2 dp for the artist.
    if (titleParams.leftMargin != px(80f) || titleParams.rightMargin != px(8f) || titleParams.topMargin != px(10f) || titleParams.height != RelativeLayout.LayoutParams.WRAP_CONTENT) { titleParams.leftMargin = px(80f); titleParams.rightMargin = px(8f); titleParams.topMargin = px(10f); titleParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT; title.setLayoutParams(titleParams); }
    if (artistParams.leftMargin != px(80f) || artistParams.rightMargin != px(8f) || artistParams.topMargin != px(2f) || artistParams.height != RelativeLayout.LayoutParams.WRAP_CONTENT) { artistParams.leftMargin = px(80f); artistParams.rightMargin = px(8f); artistParams.topMargin = px(2f); artistParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT; artist.setLayoutParams(artistParams); }
    // The buttons row gets a fixed 32 dp height pinned 4 dp above the container's bottom; BELOW is
    // removed so its position depends only on the parent's bottom edge.
    if (buttonParams.leftMargin != px(80f) || buttonParams.rightMargin != px(8f) || buttonParams.height != px(32f) || buttonParams.bottomMargin != px(4f) || buttonParams.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) == 0 || buttonParams.getRule(RelativeLayout.BELOW) != 0) { buttonParams.leftMargin = px(80f); buttonParams.rightMargin = px(8f); buttonParams.topMargin = 0; buttonParams.bottomMargin = px(4f); buttonParams.height = px(32f); buttonParams.removeRule(RelativeLayout.BELOW); buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); buttons.setLayoutParams(buttonParams); }
  }
  /**
   * Runs after the superclass layout; any params it changes request another pass, which then finds
   * them matching and changes nothing.
   */
  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) { super.onLayout(changed, left, top, right, bottom); if (enabled) adjustLayout(); }
  /**
   * Posted so the adjustment runs after this update call returns, against the views the update
   * applied.
   */
  @Override public void updateAppWidget(RemoteViews views) { super.updateAppWidget(views); if (enabled) post(this::adjustLayout); }
}
