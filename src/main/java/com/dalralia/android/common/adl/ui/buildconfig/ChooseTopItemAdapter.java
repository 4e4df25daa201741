package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalralia.android.common.config.Item;

import java.util.List;

/**
 * Binds a list of spec items to ListView entries.
 */
class ChooseTopItemAdapter extends ArrayAdapter {
  final ChooseTopItemActivity activity;

  /**
   * The activity is kept for callers; the list items must be Item instances, because getView casts
   * them.
   */
  ChooseTopItemAdapter(ChooseTopItemActivity activity, Context context, int textViewResourceId, List items) {
    super(context, textViewResourceId, items);
    this.activity = activity;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    // Reuses a recycled row when one is given, otherwise inflates the platform's single-line list
    // layout.
    if (convertView == null) {
      // This a new view we inflate the new layout
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    } else {
      view = convertView;
    }
    Item item = (Item) getItem(position);

    // Populate the data into the template view using the data object
    TextView textView = (TextView) view.findViewById(android.R.id.text1);
    // Shows only the item name, in the text1 view of simple_list_item_1.
    textView.setText(item.getName());

    // Return the completed view to render on screen
    return view;
  }

}
