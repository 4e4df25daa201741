/*
 * Supplies a ListView with products in one of two views chosen by scope. Scope 1 shows the product
 * array as given; scope 2 shows the same products grouped under extra header rows, one per
 * category, with categories in name order. setItems builds both arrays at once and notifies the
 * list, while setScope only switches which array getCount, getItem, isEnabled and getView read.
 * Header rows and product rows share one row layout, and getView shows one half and hides the
 * other. Any scope other than 1 or 2 makes every data call throw IllegalStateException.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductListAdapter extends BaseAdapter {

    final TopProductsActivity activity;

    public ProductListAdapter(TopProductsActivity activity, Context context, int scope) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.scope = scope;
        // Empty arrays let getCount return 0 before setItems is first called.
        this.allItems = new Product[0];
        this.scopedItems = new Product[0];
    }

    public int getCount() {
        Product[] items;
        items = getScopedItems();
        return items.length;
    }

    public Object getItem(int position) {
        Product[] items = getScopedItems();
        Product item = items[position];
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        Product[] items = getScopedItems();
        Product item = items[position];
        // Header rows return false, so the list treats them as not clickable or selectable.
        return !item.isHeader();
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        // Notifies only on a real change; both arrays already exist, so switching scope recomputes
        // nothing.
        if (this.scope != scope) {
            this.scope = scope;
            notifyDataSetChanged();
        }
    }

    public void setItems(Product[] items) {
        // copyItems returns the given array itself, so scope 1 reads the caller's array directly.
        this.allItems = copyItems(items);
        this.scopedItems = groupByCategory(items);
        notifyDataSetChanged();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view to reuse.
            view = inflater.inflate(LayoutIds.list_item_product, parent, false);
        } else {
            view = convertView;
        }
        
        // get list data item
        Product[] items = getScopedItems();
        Product item = items[position];

        // update view
        LinearLayout categoryHeadingLayout = (LinearLayout)view.findViewById(ViewIds.categoryTitle);
        LinearLayout productLayout = (LinearLayout)view.findViewById(ViewIds.product);
        
        // Visibility is set on every bind because a recycled row may last have shown the other
        // kind of item.
        if (item.isHeader()) {
            categoryHeadingLayout.setVisibility(View.VISIBLE);
            productLayout.setVisibility(View.GONE);
            TextView categoryTitleView = (TextView)view.findViewById(ViewIds.categoryTitleText);
            categoryTitleView.setText(item.getWebName());
        } else {
            categoryHeadingLayout.setVisibility(View.GONE);
            productLayout.setVisibility(View.VISIBLE);
        
            ImageView imageView = (ImageView)view.findViewById(ViewIds.icon);
            if (item.getImageUrl() != null) {
                activity.getDialogManager().loadImage(imageView, item.getImageUrl());
            } else {
                // Without an image URL the image is cleared, so a recycled row does not keep the
                // previous product's picture.
                activity.getDialogManager().cancelImageLoad(imageView);
                imageView.setImageDrawable(null);
            }
            TextView titleView = (TextView)view.findViewById(ViewIds.title);
            if (item.getWebName() != null) {
                titleView.setText(item.getWebName());
            } else {
                titleView.setText("");
            }
            TextView descriptionView = (TextView)view.findViewById(ViewIds.description);
            if (item.getDescr() != null) {
                String descrText = item.getDescr();
                // Tags are stripped because the description is shown as plain text in a TextView.
                descrText = StringUtils.stripTags(descrText);
                descriptionView.setText(descrText);
            } else {
                descriptionView.setText("");
            }
        }
        
        // return a view displaying the given list item
        return view;
    }

    private LayoutInflater inflater;
    private int scope;
    private Product[] allItems;
    private Product[] scopedItems;
    
    private Product[] getScopedItems() {
        Product[] items;
        
        switch (scope) {
        case 1:
            items = allItems;
            break;
            
        case 2:
            items = scopedItems;
            break;
            
        default:
            throw new IllegalStateException("Unknown scope type: " + scope);
        } // switch
        
        return items;
    }

    private Product[] copyItems(Product[] items) {
        return items;
    }

    /**
     * The first pass groups products by category in a HashMap, while categoryNames records each
     * category once, in first-seen order. The names are then sorted, and the second pass emits a
     * header Product for each name followed by that category's products in their original order.
     * For example, p1(B), p2(A), p3(B) becomes [header A, p2, header B, p1, p3]. An empty input
     * gives an empty array.
     */
    private Product[] groupByCategory(Product[] items) {
        List<String> categoryNames = new ArrayList<String>();
        Map<String,List<Product>> productsByCategory = new HashMap<String,List<Product>>();
        
        for (Product item : items) {
            String category = item.getCategory();
            List<Product> categoryList = productsByCategory.get(category);
            if (categoryList == null) {
                categoryList = new ArrayList<Product>();
                productsByCategory.put(category, categoryList);
                categoryNames.add(category);
            }
            categoryList.add(item);        
        } // for
        
        String[] categoryNameArr = categoryNames.toArray(new String[categoryNames.size()]);
        // Categories must be non-null here, because the comparator throws on a null name.
        Arrays.sort(categoryNameArr, new CategoryNameComparator(this));
        
        List<Product> result = new ArrayList<Product>();
        for (String categoryName : categoryNameArr) {
            Product categoryItem = new Product(categoryName);
            result.add(categoryItem);
            List<Product> categoryList = productsByCategory.get(categoryName); 
            for (Product item : categoryList) {
                result.add(item);
            }
        } // for
        
        Product[] resultArr = result.toArray(new Product[result.size()]);
        return resultArr;
    }
}
