/*
 * Handles a tap on a container view by choosing one of three outcomes in order. If some
 * preselected container is still empty and the tapped one is not preselected, it asks the user to
 * fill that one first and focuses it. If the tapped container is a power selection with no items,
 * it shows an error message. Otherwise it launches EditContainerActivity for a result, passing the
 * whole configuration as XML, the container's path and whether the view is selectable.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class ContainerClickListener implements View.OnClickListener {
    final ProductConfigLayout owner;
    private final Activity activity;
    private final int requestCode;
    
    ContainerClickListener(ProductConfigLayout o, Activity activity, int requestCode) {
        owner = o;
        this.activity = activity;
        this.requestCode = requestCode;
    }

	@Override
	public void onClick(View v)
	{
        ContainerView cv = (ContainerView) v;
        ContainerView preselectedContainerView = owner.getPreselectedContainerView();
        if (!cv.getConfig().isPreselected() && preselectedContainerView != null)
        {
            Toast.makeText(v.getContext(),
                    "Please populate preselected container before continuing to others.",
                    Toast.LENGTH_SHORT).show();
            preselectedContainerView.requestFocus();
        }
        else if (cv.getConfig().isPowerSelection() && !cv.getConfig().hasItems())
        {
        	// The ERROR_POWER_ADD property on the spec root overrides this text; the literal is
        	// only the fallback.
        	String message = owner.store.getSpecRoot().getPropertyOrDefault("ERROR_POWER_ADD", "Cannot add a power module directly.  To auto-add appropriate power modules, please tap on ADD POWER button");
            Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();
        }
        else
        {
            Intent intent = new Intent(v.getContext(), EditContainerActivity.class);
            intent.putExtra("title", cv.getConfig().getSpecContainer().getName());
            intent.putExtra("configXml", owner.store.toXmlString());
            intent.putExtra("containerPath", cv.getConfig().getContainer().getPath());
            intent.putExtra("editable", cv.isSelectable());
            
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
