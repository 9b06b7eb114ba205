/*
 * Shared drag-reorder callback for three views. It moves one item in the captured list with
 * AppUtils.moveItem and hands the result to the view selected by kind. For HomePanel the result
 * replaces the panel's selection set and the buttons are redrawn. For DesktopMiniLayout and
 * AutoSizeLayout the result is passed to their onReorder consumer.
 */
package app.home;

import android.view.KeyEvent;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Receives a drag's from and to positions and passes the list, with that item moved, to the target
 * picked by kind. The target must be the matching view type or the cast throws. A null position
 * throws when unboxed.
 */
public final class ReorderConsumer implements BiConsumer {
   /**
    * 0 means HomePanel, 1 means DesktopMiniLayout, and any other value means AutoSizeLayout; it
    * must match the actual type of target.
    */
   public final int kind;
   public final KeyEvent.Callback target;
   public final List items;

   public ReorderConsumer(KeyEvent.Callback target, List items, int kind) {
      this.kind = kind;
      this.target = target;
      this.items = items;
   }

   // kind selects which view receives the reordered list
   @Override
   public final void accept(Object fromValue, Object toValue) {
      switch(this.kind) {
         case 0:
            HomePanel panel = (HomePanel)this.target;
            Integer from = (Integer)fromValue;
            Integer to = (Integer)toValue;
            ArrayList moved = AppUtils.moveItem(this.items, from, to.intValue());
            // Clearing before re-adding makes the moved order the new insertion order of the
            // LinkedHashSet selection.
            AbstractCollection selection = (LinkedHashSet)panel.selected;
            // panel.selected must be a LinkedHashSet or the cast throws; it is refilled in place,
            // so the panel keeps the same set object.
            selection.clear();
            selection.addAll(moved);
            panel.refreshButtons();
            break;
         case 1:
            DesktopMiniLayout desktop = (DesktopMiniLayout)this.target;
            Integer fromSlot = (Integer)fromValue;
            Integer toSlot = (Integer)toValue;
            desktop.onReorder.accept(AppUtils.moveItem(this.items, fromSlot, toSlot.intValue()));
            break;
         default:
            AutoSizeLayout appList = (AutoSizeLayout)this.target;
            Integer fromRow = (Integer)fromValue;
            Integer toRow = (Integer)toValue;
            appList.onReorder.accept(AppUtils.moveItem(this.items, fromRow, toRow.intValue()));
      }
   }
}
