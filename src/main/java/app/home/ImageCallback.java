/*
 * Delivers a loaded bitmap into an image view, but drops it when the image is null or when the
 * dialog and view are no longer in a state to show it.
 */
package app.home;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.function.Consumer;

public final class ImageCallback implements Consumer<Bitmap> {
  public final AlertDialog dialog; public final ImageView target; public final int kind;
  public ImageCallback(AlertDialog dialog, ImageView target, int kind) { this.kind = kind; this.dialog = dialog; this.target = target; }
  /**
   * Kind 0 casts the dialog to HomeAboutDialog and needs it not dismissed and the view still
   * attached to a window; any other kind only needs the dialog to be showing.
   */
  @Override public void accept(Bitmap image) { if ((kind == 0 && (((HomeAboutDialog) dialog).dismissed || !target.isAttachedToWindow())) || (kind != 0 && !dialog.isShowing()) || image == null) return; target.setImageBitmap(image); }
}
