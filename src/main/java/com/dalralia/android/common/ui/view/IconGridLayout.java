/*
 * Table-based icon grid. addItem wraps each entry in an IconGridItem, and addToRow appends its
 * view to the last TableRow, opening a new row once that row holds numColumns cells and giving
 * every cell equal width. The items list keeps IconGridItems, real and empty, in add order, so
 * updateItem can rebind one by index and onMeasure can give every icon the height of the tallest.
 */
package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconGridLayout extends TableLayout {
    
    /**
     * Read by IconGridItem.bind; the constructor default marks the color as unset.
     */
    int textColor;
    
    boolean showLabels;
    
    boolean showShadow;
    
    /**
     * A negative value means bind leaves icon padding alone.
     */
    int iconPadding;
    
    boolean changeIconColor;
    
    int iconColor;

    private int itemLayout;
    
    private int numColumns;
    
    private List items;
    
    public IconGridLayout(Context context) {
        this(context, null);
    }
    
    public IconGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.itemLayout = 0;
        this.numColumns = 2;
        this.textColor = 0xdeadbeef;
        this.showLabels = true;
        this.showShadow = true;
        this.iconPadding = -1;
        
        this.items = new ArrayList();
    }

    public void addItem(String iconUrl, int iconId, String title, OnClickListener listener) {
    	// item layouts 1 and 2 put a blank cell before each item
    	if (this.itemLayout == 1 || (this.itemLayout == 2 && this.getChildCount() > 0)) {
    		View emptyView = new View(this.getContext());
    		this.addToRow(emptyView);
    	}
        IconGridItem item = new IconGridItem(this, iconUrl, iconId, title, listener);
        // Only IconGridItems enter items and spacer views don't, so updateItem indices count
        // items, not cells.
        this.items.add(item);
        View view = item.getView();
        this.addToRow(view);
    }

    public void updateItem(int itemIndex, String url, int iconId, String title) {
		// itemIndex counts both real and empty items in add order; an index out of range throws
		// from List.get.
		IconGridItem item = (IconGridItem) this.items.get(itemIndex);
		item.bind(url, iconId, title);
	}

    public void addEmptyItem() {
        IconGridItem item = new IconGridItem(this);
        this.items.add(item);
        View view = item.getView();
        this.addToRow(view);
    }

    public void fillRow() {
    	// Pads only the last row with empty items up to numColumns, for example one empty item for
    	// a row holding 2 of 3 cells; with no rows it does nothing.
    	if (this.getChildCount() > 0) {
    		TableRow lastRow = (TableRow) this.getChildAt(this.getChildCount() - 1);
    		int columns = lastRow.getChildCount();
    		while (columns < this.numColumns) {
    			addEmptyItem();
    			columns += 1;
    		}
    	}
    }

    public int getItemLayout() {
        return this.itemLayout;
    }
    
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
        // Layouts 1 and 2 force 3 columns, so a later setNumColumns overrides this; a column
        // change only affects rows opened afterwards.
        if (this.itemLayout == 1 || this.itemLayout == 2) {
            this.numColumns = 3;
        }
    }

    public int getNumColumns() {
        return this.numColumns;
    }
    
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }
    
    public int getTextColor() {
        return this.textColor;
    }
    
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }
    
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }
    
    public int getIconPadding() {
        return this.iconPadding;
    }
    
    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public void setChangeIconColor(boolean changeIconColor) {
        this.changeIconColor = changeIconColor;
    }
    
    public int getIconColor() {
        return this.iconColor;
    }
    
    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resets every icon to WRAP_CONTENT first so the maximum comes from natural sizes;
        // otherwise the height fixed in an earlier pass would be measured again and icons could
        // never shrink.
        Iterator itemIter = this.items.iterator();
        while (itemIter.hasNext()) {
            IconGridItem item = (IconGridItem) itemIter.next();
            ImageView iconView = (ImageView) item.getIconView();
            if (iconView != null) {
                iconView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        itemIter = this.items.iterator();
        while (itemIter.hasNext()) {
            IconGridItem item = (IconGridItem) itemIter.next();
            ImageView iconView = (ImageView) item.getIconView();
            if (iconView != null) {
                if (iconView.getMeasuredHeight() > height) {
                    height = iconView.getMeasuredHeight();
                }
            }
        }
        // Second pass: icons measuring 48, 64 and 56 px all get height 64 and the table is
        // measured again; if no icon has any height, the first pass stands.
        if (height > 0) {
            itemIter = this.items.iterator();
            while (itemIter.hasNext()) {
                IconGridItem item = (IconGridItem) itemIter.next();
                ImageView iconView = (ImageView) item.getIconView();
                if (iconView != null) {
                    iconView.getLayoutParams().height = height;
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    private void addToRow(View child) {
        TableRow row = null;
        if (this.getChildCount() > 0) {
            row = (TableRow) this.getChildAt(this.getChildCount() - 1);
        }
        // A new row is opened when there is none or the last one is full; rows fill the width and
        // wrap their height.
        if (row == null || row.getChildCount() >= this.numColumns) {
            row = new TableRow(this.getContext());
            TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            this.addView(row, trParams);
        }
        // Width 0 with weight 1 splits the row width evenly among its cells.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        row.addView(child, params);
    }
    
}
