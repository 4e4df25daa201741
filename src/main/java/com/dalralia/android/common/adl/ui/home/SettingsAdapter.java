/*
 * List adapter whose entries are fixed when it is built. The constructor reads the account and
 * applet once and adds entries of types 1, 2, 5 and 6 in that order, leaving out 1 and 5 when
 * their condition fails. Settings that change after construction do not appear until a new adapter
 * is made.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.App;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the settings list that the app offers: options (when the ADL has device
 * settings), the binder, switching applets (when there are several) and flushing downloads.
 */
class SettingsAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<SettingsItem> items = new ArrayList<SettingsItem>();

	SettingsAdapter(Context context, SettingsHomeActivity activity) {
		inflater = LayoutInflater.from(context);
		App app = AdlApp.getInstance().getAccount();
		Applet applet = AdlApp.getInstance().getAppletStore();
		if (!app.getDeviceSettings().isEmpty()) {
			items.add(new SettingsItem(1, "Edit options", null));
		}
		String binder = applet != null ? applet.getValue("my-binder-name") : null;
		// The binder entry is always added. With no applet, or with a missing or empty
		// "my-binder-name", it is titled "Files".
		items.add(new SettingsItem(2, binder == null || binder.equals("") ? "Files" : binder, null));
		if (app.getApplets().size() > 1) {
			items.add(new SettingsItem(5, "Switch applet", null));
		}
		items.add(new SettingsItem(6, "Flush downloaded files", null));
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so ids follow list order, not entry type.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused, and only their title text is reset.
		if (view == null) {
			view = inflater.inflate(LayoutIds.list_item_setting, parent, false);
		}
		((TextView) view.findViewById(ViewIds.title)).setText(items.get(position).getTitle());
		return view;
	}
}
