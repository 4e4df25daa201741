/*
 * Base activity that hands its lifecycle callbacks, title changes, state saving and dialog
 * handling to an ActivityDelegate, and offers task, error and image-loader helpers back to that
 * delegate. The delegate is built in onCreate from the subclass's layout id and init flag, so
 * every forwarding method expects onCreate to have run first. Each callback runs the framework
 * version before the delegate's, except dialog creation, where the delegate is asked first.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.ui.image.ImageLoader;

public abstract class AdlActivity extends Activity
{
	/**
	 * Null until onCreate assigns it; this class never clears it afterwards.
	 */
	public ActivityDelegate delegate;
	
	////////////////////////////////////////////////////////////////////////////////
	// to be called back by delegate methods to assist in processing tasks

	public ImageLoader getDialogManager()
	{
		// Hands out the ImageLoader held by the delegate.
		return this.delegate.getImageLoader();
	}
	
	public void showNotice(AdlTask task, String message)
	{
		// Starts the given task through the delegate, passing the message along with it.
		this.delegate.startTask(task, message);
	}
	
	public void showText(String message)
	{
		this.delegate.showError(message);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// the delegate class needs to intercept following methods

	public Object onRetainNonConfigurationInstance()
	{
		return delegate.onRetainNonConfigurationInstance();
	}

	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		
		delegate.onTitleChanged(title);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Built only after super.onCreate, with getLayoutId and isInitEnabled read from the
		// subclass at this moment; any forwarding call made before this line would throw
		// NullPointerException.
		delegate = new ActivityDelegate(this, isInitEnabled(), getLayoutId(), savedInstanceState);
	}
	
	protected void onResume()
	{
		super.onResume();
		delegate.onResume();
	}
	
	protected void onPause()
	{
		super.onPause();
		delegate.onPause();
	}
	
	protected void onStart()
	{
		super.onStart();
		delegate.onStart();
	}
	
	protected void onRestart()
	{
		super.onRestart();
		
		delegate.onRestart();
	}
	
	protected void onStop()
	{
		super.onStop();
		
		delegate.onStop();
	}
	
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		delegate.onNewIntent(intent);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		
		delegate.onDestroy();
	}
	
	protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		delegate.onSaveInstanceState(state);
	}
	
	protected Dialog onCreateDialog(int id)
	{
		// The delegate gets the first chance at each dialog id; a null answer falls back to the
		// framework's own onCreateDialog.
		Dialog result = delegate.onCreateDialog(id);
		if (result == null)
		{
			result = super.onCreateDialog(id);
		}
		return result;
	}

	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		delegate.onPrepareDialog(id, dialog);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// following methods need to be overriden
	
	protected abstract int getLayoutId();

	// false, if we don't want the delegate to process task init events
	protected boolean isInitEnabled()
	{
		return true;
	}
}
