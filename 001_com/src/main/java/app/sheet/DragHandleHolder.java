/*
 * Holds one final reference to a BottomSheetDragHandleView so the view can be passed around as a
 * single object.
 */
package app.sheet;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class DragHandleHolder {
  public final BottomSheetDragHandleView dragHandleView;

  public DragHandleHolder(BottomSheetDragHandleView dragHandleView) {
    this.dragHandleView = dragHandleView;
  }
}
