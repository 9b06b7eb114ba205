package app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Full-screen page dialog behind every settings panel. The root frame carries the launcher
 * background; subclasses add their page to contentFrame.
 */
public abstract class BaseDialog extends AlertDialog {
    public final FrameLayout contentFrame;

    protected BaseDialog(Context context, FrameLayout root) {
        // The no-action-bar full-screen Material theme leaves no title area above the content.
        super(context, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        contentFrame = root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentFrame);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // getWindow may return null; the check skips the styling then instead of throwing.
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        AppUtils.hideSystemBars(window);
    }

    /**
     * Regaining focus can bring the system bars back, so they are hidden again here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getWindow() != null) AppUtils.hideSystemBars(getWindow());
    }
}
