package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.ui.image.ImageLoader;

/**
 * Base activity that forwards lifecycle, dialog and state callbacks to an ActivityDelegate built
 * in onCreate.
 */
public abstract class AdlActivity extends Activity
{
	public ActivityDelegate delegate;
	
	////////////////////////////////////////////////////////////////////////////////
	// to be called back by delegate methods to assist in processing tasks

	public ImageLoader getDialogManager()
	{
		return this.delegate.getImageLoader();
	}
	
	public void showNotice(AdlTask task, String message)
	{
		this.delegate.showNotice(task, message);
	}
	
	public void showText(String message)
	{
		this.delegate.showText(message);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// the delegate class needs to intercept following methods

	public Object onRetainNonConfigurationInstance()
	{
		// Whatever the delegate returns survives a configuration change.
		return delegate.getRetainedInstance();
	}

	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		
		delegate.setTitle(title);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created after super.onCreate. Subclass hooks run here, so getLayoutId() must not depend
		// on fields set later in a subclass's onCreate.
		delegate = new ActivityDelegate(this, isInitEnabled(), getLayoutId(), savedInstanceState);
	}
	
	protected void onResume()
	{
		super.onResume();
		delegate.resume();
	}
	
	protected void onPause()
	{
		super.onPause();
		delegate.pause();
	}
	
	protected void onStart()
	{
		super.onStart();
		delegate.start();
	}
	
	protected void onRestart()
	{
		super.onRestart();
		
		delegate.restart();
	}
	
	protected void onStop()
	{
		super.onStop();
		
		delegate.stop();
	}
	
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		delegate.newIntent(intent);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		
		delegate.destroy();
	}
	
	protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		delegate.saveState(state);
	}
	
	protected Dialog onCreateDialog(int id)
	{
		// The delegate gets the first chance. A null result falls back to the platform default.
		Dialog result = delegate.createDialog(id);
		if (result == null)
		{
			result = super.onCreateDialog(id);
		}
		return result;
	}

	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		delegate.prepareDialog(id, dialog);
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
