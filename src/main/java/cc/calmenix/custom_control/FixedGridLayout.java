package cc.calmenix.custom_control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out equal cells row by row. Cell size and parent width come from the setters, not from the
 * children.
 */
public class FixedGridLayout extends ViewGroup {
	private int cellHeight;
	private int cellWidth;
	private int parentWidth;

	public FixedGridLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int column = 0;
		int x = 0;
		int y = 0;
		int columns;
		if (cellWidth > 0)
			columns = (right - left - 14) / cellWidth;
		else
			columns = 0;
		if (columns <= 0)
			columns = 1;
		int childCount = getChildCount();
		// Spare space split into columns + 1 parts, plus 1, added once to every cell's position.
		// Example: width 700 and cellWidth 100 give 6 columns and an offset of 13. No extra gap
		// goes between cells.
		int offset = (right - left - 14 - columns * cellWidth) / (columns + 1) + 1;
		for (int index = 0; index < childCount; index++) {
			View child = getChildAt(index);
			child.layout(x + offset, y + offset, x + cellWidth + offset, y + cellHeight + offset);
			if (column < columns - 1) {
				column++;
				x += cellWidth;
			} else {
				column = 0;
				x = 0;
				y += cellHeight;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rows = 0;
		// Children may be at most one cell in size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST);
		int count = getChildCount();

		if (cellWidth > 0 && parentWidth > 0) {
			// Rows = ceil(childCount / columns), columns counted as in onLayout from the width this
			// view is given, raised to at least 3, as is the child count used for the width.
			// Example: 100, 13 children, 614 wide gives 3 rows.
			int columns = (resolveSize(Math.max(count, 3) * cellWidth, widthMeasureSpec) - 14) / cellWidth;
			if (columns <= 0)
				columns = 1;
			rows = (count + columns - 1) / columns;
		}
		for (int index = 0; index < count; index++) {
			getChildAt(index).measure(childWidthSpec, childHeightSpec);
		}

		if (count <= 3) {
			count =3;
		}

		if (rows <= 3) {
			rows = 3;
		}
		
		int parentColumns = 0;
		if (cellWidth> 0 && parentWidth > 0) {
			parentColumns = (parentWidth - 1) / cellWidth;
		}
		int offset = (parentWidth - cellWidth * parentColumns) / (parentColumns + 1) + 1;

		setMeasuredDimension(resolveSize(count * cellWidth, widthMeasureSpec), resolveSize(rows * (offset + cellHeight), heightMeasureSpec));
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		requestLayout();
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
		requestLayout();
	}

	public void setParentWidth(int parentWidth) {
		// No requestLayout here. relayout() sets this after setCellWidth(), and that setter has
		// already queued a layout pass that will read the new value.
		this.parentWidth = parentWidth;
	}
}
