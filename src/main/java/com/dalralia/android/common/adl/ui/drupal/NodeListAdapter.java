/*
 * List adapter for Drupal nodes that keeps two lists: allNodes, as supplied, and visibleNodes,
 * derived from it. Every change to the nodes, the filter or the sort order rebuilds visibleNodes
 * by filtering and then sorting with NodeComparator, and then calls notifyDataSetChanged. getView
 * binds one visible node to a row: its icon, recency label, title with download marker, summary,
 * publish date, rating stars and counts.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.util.MimeTypes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

class NodeListAdapter extends BaseAdapter {
    /**
     * Supplies the dialog manager that loads row icons.
     */
    final DrupalNodeListActivity activity;
    private LayoutInflater inflater;
    private DateFormat dateFormat;
    /**
     * Always a new filtered and sorted list built from allNodes; it is empty while allNodes is
     * null.
     */
    private List visibleNodes;
    /**
     * Null until setAllNodes is called; the list is kept by reference and updateNode writes into
     * it.
     */
    private List allNodes;
    /**
     * Kept so that setAllNodes and updateNode apply the same filter again.
     */
    private String filter;
    /**
     * NodeComparator reads this field directly: 0 sorts by name, 1 by page views, 2 by rating and
     * 3 by date. Any other value makes sorting throw. The default of 0 sorts by name.
     */
    int sortBy;


    public NodeListAdapter(final DrupalNodeListActivity _activity, final Context context) {
        activity = _activity;
        inflater = LayoutInflater.from(context);

        // Pattern gives the abbreviated month, the day, the year, then the 12-hour time with an
        // am/pm marker.
        dateFormat = new SimpleDateFormat("MMM d, yyyy, h:mm aa");

        visibleNodes = new ArrayList();

        // initialize visibleNodes with all nodes
        applyFilter(null);
    }

    //--------------------------------
    // Implementation of ListAdapter
    //--------------------------------

    public int getCount() {
        return visibleNodes.size();
    }

    public Object getItem(final int position) {
        return visibleNodes.get(position);
    }

    public long getItemId(final int position) {
        // The position is used as the id, so ids change whenever filtering or sorting reorders the
        // rows.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Inflates a row only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.list_item_drupal_node, parent, false);
        }

        final DrupalNode node = (DrupalNode) visibleNodes.get(position);

        ImageView icon = (ImageView) convertView.findViewById(ViewIds.icon);
        activity.getDialogManager().loadImage(icon, node.getIconUrl());

        TextView status = (TextView) convertView.findViewById(ViewIds.status);
        status.setText(recencyLabel(node));

        // Set the title, adding a downloaded file indicator, and adjusting the text
        // color if neither downloaded nor connected.
        boolean cached = DownloadStorage.getInstance().isCached(node.getBody());
        TextView titleView = (TextView) convertView.findViewById(ViewIds.title);
        if (cached) {
            titleView.setText("\u25BC " + node.getTitle());
        } else {
            titleView.setText(node.getTitle());
        }
        // The title turns grey only when the node is neither cached nor reachable online.
        if (cached || MimeTypes.isConnected()) {
            titleView.setTextColor(Color.BLACK);
        } else {
            titleView.setTextColor(Color.GRAY);
        }

        TextView summary = (TextView) convertView.findViewById(ViewIds.summary);
        summary.setText(node.getSummary());

        TextView pubDateView = (TextView) convertView.findViewById(ViewIds.pubDate);
        Date pubDate = node.getPublished();
        // The date falls back from published to changed to created; the label is hidden if all
        // three are null.
        if (pubDate == null) pubDate = node.getChanged();
        if (pubDate == null) pubDate = node.getCreated();
        if (pubDate != null) {
            pubDateView.setVisibility(View.VISIBLE);

            String timeZoneId = "UTC";
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
            // The time zone is set to UTC on each bind, so times show in UTC whatever the device
            // zone is.
            dateFormat.setTimeZone(timeZone);
            pubDateView.setText("Published: " + dateFormat.format(pubDate));

        } else {
            pubDateView.setVisibility(View.GONE);
        }

        RatingBar ratingBar = (RatingBar) convertView.findViewById(ViewIds.ratingBar);
        // The node rating is divided by 20 for the bar, so a rating of 80 shows as 4.0 stars.
        ratingBar.setRating((float)(node.getRating() / 20.0));

        TextView ratingLabel = (TextView) convertView.findViewById(ViewIds.stats);
        ratingLabel.setText(formatStats(node));

        return convertView;
    }

    //--------------------------------
    // Class-specific methods
    //--------------------------------

    public String getFilter() {
        return filter;
    }

    public void setFilter(final String filter) {
        this.filter = filter;
        applyFilter(filter);
        notifyDataSetChanged();
    }

    public List getAllNodes() {
        return allNodes;
    }

    public void setAllNodes(final List allNodes) {
        this.allNodes = allNodes;
        applyFilter(filter);
        notifyDataSetChanged();
    }

    public int getSortBy() {
        return sortBy;
    }

    /**
     * Setting the current value again does nothing. Otherwise only the visible list is re-sorted;
     * the filter is not reapplied.
     */
    public void setSortBy(final int newSortBy) {
        if (sortBy != newSortBy) {
            this.sortBy = newSortBy;
            sortNodes();
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the node with the same nid by the given node.
     *
     * @param updatedNode The updated node.
     */
    public void updateNode(final DrupalNode updatedNode) {
        // Requires setAllNodes to have run first, because a null allNodes throws here. Only the
        // first node with an equal nid is replaced, and if none matches nothing is refreshed.
        for (int i = 0; i < allNodes.size(); i++) {
            DrupalNode node = (DrupalNode) allNodes.get(i);
            if (node.getNid().equals(updatedNode.getNid())) {
                allNodes.set(i, updatedNode);

                applyFilter(filter);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Rebuilds the visible nodes from all nodes whose title or summary contains the filter text.
     *
     * @param filter The filter text, or null for all nodes.
     */
    private void applyFilter(final String filter) {

        List newVisibleNodes = new ArrayList();

        if (allNodes != null) {
            // A null or empty filter shows every node.
            if (filter != null && filter.length() > 0) {
                    for (final Iterator iterator = allNodes.iterator(); iterator.hasNext();) {
                        DrupalNode node = (DrupalNode) iterator.next();
                        // The filter is trimmed and lowercased for each test. A filter of " Map "
                        // matches the title "Road Maps", and nodes with a null title and a null
                        // summary never match.
                        if ((node.getTitle() != null && node.getTitle().toLowerCase().contains(filter.trim().toLowerCase()))
                                || (node.getSummary() != null
                                && node.getSummary().toLowerCase().contains(filter.trim().toLowerCase()))) {
                            newVisibleNodes.add(node);
                        }
                    }
            } else {
                    for (Iterator iterator = allNodes.iterator(); iterator.hasNext();) {
                    DrupalNode node = (DrupalNode) iterator.next();
                    newVisibleNodes.add(node);
                }
            }
        }

        visibleNodes = newVisibleNodes;
        // Sorting after filtering keeps the visible list ordered by the current sortBy.
        sortNodes();
    }

    private void sortNodes() {
        DrupalNode[] nodes = (DrupalNode[]) visibleNodes.toArray(new DrupalNode[visibleNodes.size()]);
        // Arrays.sort on objects is stable, so nodes that compare equal keep their order from
        // allNodes.
        Arrays.sort(nodes, new NodeComparator(this));

        visibleNodes.clear();
        for (int i = 0; i < nodes.length; i++) {
            DrupalNode node = nodes[i];
            visibleNodes.add(node);
        }
    }

    /**
     * A node with 1 rating and 12 page views gives "(1 rating) 12 views".
     */
    private String formatStats(final DrupalNode node) {
        StringBuilder sb = new StringBuilder();
        int count = node.getRatingCount();
        int pageViews = node.getPageViews();
        sb.append("(");
        sb.append(count);
        sb.append(" ");
        sb.append((count==1) ? "rating" : "ratings");
        sb.append(") ");
        sb.append(pageViews);
        sb.append(" ");
        sb.append((pageViews == 1) ? "view" : "views");
        return sb.toString();
    }

    /**
     * Returns "New" or "Updated" if the node was created or changed within the configured
     * number of days, otherwise an empty string.
     *
     * @param node The node.
     * @return The recency label.
     */
    private String recencyLabel(final DrupalNode node) {
        // The setting is read again on every row bind. Its value is multiplied by the milliseconds
        // in a day, so it is treated as days: 3 gives 259,200,000 ms.
        String recencyAlertMilliseconds = AdlApp.getInstance().getAppletStore().getValue("recencyalertinterval");
        if (recencyAlertMilliseconds != null && !recencyAlertMilliseconds.equals("")) {
            try {
                long recencyAlertMilliseconds2 = Long.parseLong(recencyAlertMilliseconds);
                long now = System.currentTimeMillis();

                long millisPerDay = 24 * 60 * 60 * 1000;
                long recencyInterval = recencyAlertMilliseconds2 * millisPerDay;

                Date createdDate = node.getCreated();
                Date changedDate = node.getChanged();

                // Creation is checked before change, so a node created within the interval shows
                // "New" even if it was also changed. A date in the future gives a negative age and
                // counts as recent.
                if (createdDate != null) {
                    long ageOfNode = now - createdDate.getTime();                    

                    if (ageOfNode < recencyInterval) {
                        return "New";
                    }
                }

                if (changedDate != null) {
                    long ageOfNodeChangeDate = now - changedDate.getTime();

                    if (ageOfNodeChangeDate < recencyInterval) {
                        return "Updated";
                    }
                }
            } catch (NumberFormatException nfe) {
                // nop
            }
        }

        return "";
    }
}
