/*
 * Draws the theme's list divider between RecyclerView children and reserves room for it.
 * Orientation 1 puts a horizontal line above each row and skips rows whose adapter view type is
 * negative; orientation 0 puts a vertical bar to the right of each child. getItemOffsets makes the
 * space and onDraw paints into it, both sized from the same drawable.
 */
package app.client.core.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public int[] ATTRS;
    public Drawable divider;
    public int orientation;

    public DividerDecoration(Context context, int orientation) {
        // Reads android.R.attr.listDivider from the context's theme; recycle returns the
        // TypedArray, so it is not touched afterwards.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(ATTRS = new int[]{android.R.attr.listDivider});
        this.divider = obtainStyledAttributes.getDrawable(0);
        obtainStyledAttributes.recycle();
        // Only 0 and 1 are accepted and anything else throws, so later code can treat every value
        // other than 1 as 0.
        if (orientation == 0 || orientation == 1) {
            this.orientation = orientation;
            return;
        }
        throw new IllegalArgumentException("invalid orientation");
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        if (this.orientation == 1) {
            // The view type is looked up through the adapter position; a negative type gets no
            // gap, so the row sits flush against its neighbour.
            int itemViewType = recyclerView.getAdapter().getItemViewType(recyclerView.getChildAdapterPosition(view));
            if (itemViewType < 0) {
                rect.setEmpty();
                return;
            } else {
                // The space goes above the row, where onDraw paints; the first row also gets this
                // gap even though onDraw draws nothing there.
                rect.set(0, this.divider.getIntrinsicHeight(), 0, 0);
                return;
            }
        } else {
            rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        if (this.orientation == 1) {
            int paddingLeft = recyclerView.getPaddingLeft();
            int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
            int childCount = recyclerView.getChildCount();
            // Starting at -1 means the first visible child gets no divider, and neither does a row
            // after a negative-type row; e.g. types 0, -1, 0, 0 draw only above the fourth child.
            int lastViewType = -1;
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                int itemViewType = recyclerView.getAdapter().getItemViewType(recyclerView.getChildAdapterPosition(childAt));
                // No divider next to rows with a negative view type.
                if (itemViewType >= 0 && lastViewType >= 0) {
                    int top = childAt.getTop();
                    // The divider fills the offset just above the child, spanning between the
                    // list's left and right padding.
                    this.divider.setBounds(paddingLeft, top - this.divider.getIntrinsicHeight(), width, top);
                    this.divider.draw(canvas);
                }
                lastViewType = itemViewType;
            }
            return;
        }
        int paddingTop = recyclerView.getPaddingTop();
        int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts past the child's right margin and runs the padded height of the list.
            int right = child.getRight() + layoutParams.rightMargin;
            this.divider.setBounds(right, paddingTop, this.divider.getIntrinsicHeight() + right, height);
            this.divider.draw(canvas);
        }
    }
}
