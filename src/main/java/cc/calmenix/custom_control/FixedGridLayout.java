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

	public FixedGridLayout(Context paramContext) {
		super(paramContext);
	}

	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		int i = 0;
		int j = 0;
		int k = 0;
		int m = cellWidth;
		int n = cellHeight;
		int i2;
		if (m > 0)
			i2 = (paramInt3 - paramInt1 - 14) / m;
		else
			i2 = 0;
		if (i2 <= 0)
			i2 = 1;
		int i3 = getChildCount();
		int i4 = 1;
		// Spare space split into columns + 1 parts, plus 1, added once to every cell's position.
		// Example: width 700 and cellWidth 100 give 6 columns and an offset of 13. No extra gap
		// goes between cells.
		int i5 = (paramInt3 - paramInt1 - 14 - i2 * m) / (i2 + 1) + 1;
		for (int i6 = 0; i6 < i3; i6++) {
			View localView = getChildAt(i6);
			int i7 = j;
			int i8 = j + m;
			int i9 = k;
			int i10 = k + n;
			localView.layout(i7 + i5, i9 + i5, i8 + i5, i10 + i5);
			if (i < i2 - 1) {
				i += i4;
				j += m;
			} else {
				i = 0;
				j = 0;
				k += n;
			}
		}
	}

	@Override
	protected void onMeasure(int paramInt1, int paramInt2) {
		int i = 0;
		// Children may be at most one cell in size.
		int k = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
		int m = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST);
		int j = getChildCount();

		if (cellWidth > 0 && parentWidth > 0) {
			// Rows = ceil(childCount / columns), columns counted as in onLayout from the width this
			// view is given, raised to at least 3, as is the child count used for the width.
			// Example: 100, 13 children, 614 wide gives 3 rows.
			int c = (resolveSize(Math.max(j, 3) * cellWidth, paramInt1) - 14) / cellWidth;
			if (c <= 0)
				c = 1;
			i = (j + c - 1) / c;
		}
		for (int n = 0; n < j; n++) {
			getChildAt(n).measure(k, m);
		}

		if (j <= 3) {
			j =3;
		}

		if (i <= 3) {
			i = 3;
		}
		
		int p = 0;
		if (cellWidth> 0 && parentWidth > 0) {
			p = (parentWidth - 1) / cellWidth;
		}
		int q = (parentWidth - cellWidth * p) / (p + 1) + 1;

		setMeasuredDimension(resolveSize(j * cellWidth, paramInt1), resolveSize(i * (q + cellHeight), paramInt2));
	}

	public void setCellHeight(int paramInt) {
		cellHeight = paramInt;
		requestLayout();
	}

	public void setCellWidth(int paramInt) {
		cellWidth = paramInt;
		requestLayout();
	}

	public void setParentWidth(int paramInt) {
		// No requestLayout here. relayout() sets this after setCellWidth(), and that setter has
		// already queued a layout pass that will read the new value.
		parentWidth = paramInt;
	}
}
