/*
 * Wires a StreamingAnimationView to six lists of ImageView cells, found by id in a source view,
 * and undoes that wiring on unbind. The constructors look up every cell once and store rows of
 * six, five, four, three, two and one cells, so the rows shrink by one each time. Unbind then
 * drops the target and clears all six lists. Binding happens at construction, and unbind succeeds
 * only once per binding object.
 */
package org.dalneto.android.views;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class StreamingAnimationView_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private StreamingAnimationView target;

  @UiThread
  public StreamingAnimationView_ViewBinding(StreamingAnimationView target) {
    // Uses the view itself as the search root, so every cell id must be in its own child
    // hierarchy.
    this(target, target);
  }

  @UiThread
  public StreamingAnimationView_ViewBinding(StreamingAnimationView target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing or is not an ImageView, and the quoted
    // field name goes into that error. The cast on the first argument fixes the list's element
    // type. Required lookups never yield null, so nothing is filtered and row 1 holds exactly six
    // cells, in order row1_1 to row1_6.
    target.row1Cells = Utils.listFilteringNull((ImageView) Utils.findRequiredViewAsType(source, R.id.row1_1, "field 'row1Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row1_2, "field 'row1Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row1_3, "field 'row1Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row1_4, "field 'row1Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row1_5, "field 'row1Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row1_6, "field 'row1Cells'", ImageView.class));
    target.row2Cells = Utils.listFilteringNull((ImageView) Utils.findRequiredViewAsType(source, R.id.row2_1, "field 'row2Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row2_2, "field 'row2Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row2_3, "field 'row2Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row2_4, "field 'row2Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row2_5, "field 'row2Cells'", ImageView.class));
    target.row3Cells = Utils.listFilteringNull((ImageView) Utils.findRequiredViewAsType(source, R.id.row3_1, "field 'row3Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row3_2, "field 'row3Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row3_3, "field 'row3Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row3_4, "field 'row3Cells'", ImageView.class));
    target.row4Cells = Utils.listFilteringNull((ImageView) Utils.findRequiredViewAsType(source, R.id.row4_1, "field 'row4Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row4_2, "field 'row4Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row4_3, "field 'row4Cells'", ImageView.class));
    target.row5Cells = Utils.listFilteringNull((ImageView) Utils.findRequiredViewAsType(source, R.id.row5_1, "field 'row5Cells'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.row5_2, "field 'row5Cells'", ImageView.class));
    // Row 6 is a one-element list, the end of the shrinking sequence 6, 5, 4, 3, 2, 1.
    target.row6Cells = Utils.listFilteringNull((ImageView) Utils.findRequiredViewAsType(source, R.id.row6_1, "field 'row6Cells'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamingAnimationView target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the lists drops the target's references to all the cell views.
    target.row1Cells = null;
    target.row2Cells = null;
    target.row3Cells = null;
    target.row4Cells = null;
    target.row5Cells = null;
    target.row6Cells = null;
  }
}
