/*
 * Confirming a flush dismisses the dialog, resets the app and relaunches the init screen with the
 * flush extra set.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.InitActivity;

class FlushConfirmListener
	implements DialogInterface.OnClickListener
{
	final HomeActivity activity;

	FlushConfirmListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		AdlApp.getInstance().reset();

		Intent i = new Intent(activity, InitActivity.class);
		i.putExtra("op", 2002);
		i.putExtra("flush", true);
		this.activity.startActivity(i);
		// Finishing after the init screen starts removes the home screen from the back stack.
		this.activity.finish();
	}
}
