/*
 * Feeds applet entries to a list view and narrows them by a typed name. The full list is built
 * once in the constructor. applyFilter points visibleApplets either at that list or at a filtered
 * copy, and getCount, getItem and getView read only visibleApplets. Whether icons are shown is
 * decided once for the whole visible set, not per row.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.List;

/** The adapter for connecting the list view to the list of applets. */
class AppletListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List visibleApplets;
    private List allApplets;
    private boolean hideIcons;

    final SetAppletActivity activity;

    public AppletListAdapter(SetAppletActivity a, Context context, String spec) {
        super();

        activity = a;

        inflater = LayoutInflater.from(context);

        allApplets = AppletEntry.listApplets(spec);
        applyFilter(null);
    }

    @Override
    public int getCount() {
        return visibleApplets.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleApplets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an item's ID changes when the filter changes.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row keeps its old visibility settings, so each branch below sets visibility
        // explicitly.
        if (view == null) {
            view = inflater.inflate(LayoutIds.list_item_applet, null);
        }

        AppletEntry entry = (AppletEntry) visibleApplets.get(pos);
        String iconUrl = entry.getDescription();
        String subtitle = entry.getAppletDescription();

        ((TextView) view.findViewById(ViewIds.title))
            .setText(entry.getName());

        ImageView imageView = (ImageView) view.findViewById(ViewIds.icon);

        // An entry without an icon URL hides its image, and when hideIcons is set every row hides
        // it.
        if (hideIcons || iconUrl == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            activity.getDialogManager().loadImage(imageView, iconUrl);
        }

        TextView sub = (TextView) view.findViewById(ViewIds.description);
        if (subtitle == null || subtitle.equals("")) {
            sub.setVisibility(View.GONE);
        } else {
            sub.setVisibility(View.VISIBLE);
            sub.setText(subtitle);
        }

        return view;
    }

    public void filter(String name) {
        applyFilter(name);
        // Makes the list view rebuild its rows from the new visible list.
        notifyDataSetChanged();
    }

    private void applyFilter(String name) {
        List newApplets;

        // Matching is a case-insensitive substring test on the entry name: "ma" keeps both "Mail"
        // and "Email".
        if (name == null || name.equals("")) {
            newApplets = allApplets;
        } else {
            newApplets = new ArrayList();
            String testName = name.toLowerCase();

            for (Object o : allApplets) {
                AppletEntry entry = (AppletEntry) o;

                if (entry.getName().toLowerCase().contains(testName)) {
                    newApplets.add(entry);
                }
            }
        }

        visibleApplets = newApplets;
        // Must follow the assignment above, because hasAnyIcon reads the new visible list through
        // getCount and getItem.
        hideIcons = !hasAnyIcon();
    }

    private boolean hasAnyIcon() {
        boolean bHasIcon = false;

        for (int i = 0; i < getCount(); i++) {
            AppletEntry entry = (AppletEntry) getItem(i);
            if (entry.getDescription() != null) {
                bHasIcon = true;
                break;
            }
        }

        return bHasIcon;
    }
}
