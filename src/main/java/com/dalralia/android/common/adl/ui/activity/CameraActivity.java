package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.image.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 
 * Activity that starts the camera and uploads the captured image
 *
 */
public class CameraActivity extends AdlActivity
{
	/**
	 * Request code passed to startActivityForResult; onActivityResult treats any other code as an
	 * error.
	 */
	private static final int CAPTURE = 100;

	private Screen adl;
	/**
	 * File uri the camera writes to. A non-null value after a restart means capture already ran,
	 * so onCreate does not launch the camera again.
	 */
	private Uri captureUri;

	private String url;
	private EditText nameField;
	private EditText categoryField;
	private EditText descField;

	private String errorMessage;

	@Override
	public int getLayoutId()
	{
		return LayoutIds.camera;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// getExtras() must not be null here: the intent has to carry at least one extra or this
		// line throws.
		String title = intent.getExtras().getString("title");
		
		// Get our arguments from the intent
		String adlScreenId = intent.getStringExtra("adlScreen");
		url = intent.getExtras().getString("url");
		if (title != null)
		{
			setTitle(title);
		}

		// The screen id from the intent must exist in the applet store; every adl.getValue call
		// below depends on it.
		adl = AdlApp.getInstance().getAppletStore().getScreen(adlScreenId);

		boolean getName = false;
		String getNameValue = adl.getValue("get-name");
		// Only the exact string "1" turns the name prompt on; a missing value or any other value
		// hides it.
		if (getNameValue != null && getNameValue.equals("1"))
		{
			getName = true;
		}
		TextView label = (TextView) findViewById(ViewIds.nameLabel);
		label.setVisibility(getName ? View.VISIBLE : View.GONE);
		String customLabel = adl.getValue("name-label");
		if (customLabel != null)
		{
			label.setText(customLabel);
		}
		nameField = (EditText) findViewById(ViewIds.name);
		nameField.setVisibility(getName ? View.VISIBLE : View.GONE);

		boolean getCategory = false;
		String getCategoryValue = adl.getValue("get-category");
		if (getCategoryValue != null && getCategoryValue.equals("1"))
		{
			getCategory = true;
		}
		label = (TextView) findViewById(ViewIds.categoryLabel);
		label.setVisibility(getCategory ? View.VISIBLE : View.GONE);
		customLabel = adl.getValue("category-label");
		if (customLabel != null)
		{
			label.setText(customLabel);
		}
		categoryField = (EditText) findViewById(ViewIds.category);
		categoryField.setVisibility(getCategory ? View.VISIBLE : View.GONE);

		boolean getDesc = false;
		String getDescValue = adl.getValue("get-desc");
		if (getDescValue != null && getDescValue.equals("1"))
		{
			getDesc = true;
		}
		label = (TextView) findViewById(ViewIds.descLabel);
		label.setVisibility(getDesc ? View.VISIBLE : View.GONE);
		customLabel = adl.getValue("desc-label");
		if (customLabel != null)
		{
			label.setText(customLabel);
		}
		descField = (EditText) findViewById(ViewIds.desc);
		descField.setVisibility(getDesc ? View.VISIBLE : View.GONE);

		Button button = (Button) findViewById(ViewIds.uploadButton);
		button.setOnClickListener(new CameraButtonListener(this));

		// If we have previous state, then restore it
		if (savedInstanceState != null)
		{
			errorMessage = savedInstanceState.getString("errorMessage");

			// Stored as a string because onSaveInstanceState writes the uri with toString(); null
			// means no capture was started.
			String uri = savedInstanceState.getString("captureFileUri");
			captureUri = uri != null ? Uri.parse(uri) : null;

			nameField.setText(savedInstanceState.getCharSequence("name"));
			categoryField.setText(savedInstanceState.getCharSequence("category"));
			descField.setText(savedInstanceState.getCharSequence("desc"));
		}

		// If we already have an error message, then show the error
		if (errorMessage != null)
		{
			showError(errorMessage);
		}
		else
		{
			// If there is no camera, then show an error message
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				showError("Unable to take picture.  There is no camera present.");
			}
			else
			{
				// If we don't have a capture uri yet, then start a 
				// capture activity, otherwise capture must have already 
				// completed and we are waiting to get the disposition
				// from the user.
				if (captureUri == null)
				{
					startCapture();
				}
				else
				{
					// Capture already finished before the restart; upload now if no fields are
					// shown, otherwise wait for the user to press upload.
					uploadIfComplete();
				}
			}
		}
	}


	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("errorMessage", errorMessage);
		// Must stay in step with the key read in onCreate; null is written when no capture has
		// started.
		outState.putString("captureFileUri", captureUri != null ? captureUri.toString() : null);
		outState.putCharSequence("name", nameField.getText());
		outState.putCharSequence("category", categoryField.getText());
		outState.putCharSequence("desc", descField.getText());
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			case CAPTURE:
				if (resultCode == RESULT_OK)
				{
					// Update the image gallery with the new file 
					if (isStorageAvailable())
					{
						scanMedia();
					}
					// Uploads at once only when no name, category or description is asked for;
					// otherwise the upload button triggers it.
					uploadIfComplete();
				}
				else if (resultCode == RESULT_CANCELED)
				{
					// Capture cancelled by user, so close
					captureUri = null;
					finish();
				}
				else
				{
					captureUri = null;
					showError("Image capture failed");
				}
				break;
			default:
				showError("Unknown request code " + requestCode);
				break;
		}
	}


	/**
	 * Always true, so image branches are the only ones taken: jpg, image/jpeg, the pictures
	 * directory and ACTION_IMAGE_CAPTURE.
	 */
	private boolean isImageCapture()
	{
		return true;
	}


	/**
	 * Always true, so the public external directory is always chosen and scanMedia always runs
	 * after a successful capture.
	 */
	private boolean isStorageAvailable()
	{
		return true;
	}


	/**
	 * Returns the directory where captured files will be stored.
	 * 
	 * @return directory, or null if none is available
	 */
	private File getCaptureDirectory()
	{
		File dir;
		if (isStorageAvailable())
		{
			dir = Environment.getExternalStoragePublicDirectory(isImageCapture() ? Environment.DIRECTORY_PICTURES
				: Environment.DIRECTORY_MOVIES);
		}
		else
		{
			dir = getExternalFilesDir(isImageCapture() ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
		}
		return dir;
	}


	private void startCapture()
	{
		// create Intent to take a picture and return control to the calling application
		Intent intent = new Intent(isImageCapture() ? android.provider.MediaStore.ACTION_IMAGE_CAPTURE	: android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

		// Get save directory for the file
		File dir = getCaptureDirectory();
		// getExternalStoragePublicDirectory and getExternalFilesDir can both return null when
		// storage is missing.
		if (dir == null)
		{
			showError("Mobile device must have a mounted and writable SD card to save a snapshot.");
		}
		else
		{
			// Construct filename
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			String fileName = isImageCapture() ? "IMG_" + timeStamp + ".jpg" : "VID_" + timeStamp + ".mp4";

			// Set before the camera starts so the result handler and saved state know where the
			// file went.
			captureUri = Uri.fromFile(new File(dir.getPath() + File.separator + fileName)); // create a file to save the image
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri); // set the image file name

			// start the image capture Intent
			startActivityForResult(intent, CAPTURE);
		}
	}


	private void scanMedia()
	{
		// Asks the media scanner to index the new file so it appears in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(captureUri);
		this.sendBroadcast(mediaScanIntent);
	}


	private void uploadIfComplete()
	{
		if (nameField.getVisibility() == View.GONE
			&& categoryField.getVisibility() == View.GONE
			&& descField.getVisibility() == View.GONE)
		{
			upload();
		}
	}


	/**
	 * After the picture is taken, upload it to the configured url
	 */
	final void upload()
	{
		String adlType = adl.getValue("type");
		String name = nameField.getText().toString();
		String category = categoryField.getText().toString();
		String desc = descField.getText().toString();
		boolean isTablet = ImageLoader.isLargeScreen(this);

		String ext;
		String mimeType;
		if (isImageCapture())
		{
			ext = "jpg";
			mimeType = "image/jpeg";
		}
		else
		{
			ext = "mp4";
			mimeType = "video/mpeg";
		}

		AdlUploadTask task = new AdlUploadTask(
			captureUri, 
			adlType, 
			name, 
			category, 
			desc, 
			ext, 
			mimeType, 
			url, 
			isTablet);

		// The task runs behind an "Uploading" notice.
		showNotice(task, "Uploading");
	}


	void handleTarget(final JSONObject targetObject)
	{
		try
		{
			String type = targetObject.getString("type");
			if (type.equals("web"))
			{
				Intent intent = new Intent(this, WebActivity.class);
				String url = targetObject.getString("url");
				// The target url gets the account parameters before WebActivity opens it.
				url = appendAccountParams(url);
				intent.putExtra("url", url);
				startActivity(intent);
				finish();
			}
			else if (type.equals("screen"))
			{
				AdlApp.getInstance().getViewController().startScreenById(this, targetObject.getString("screen_id"));
				finish();
			}
			else
			{
				// Any unknown type, or a missing key thrown by getString, reaches the catch below
				// and becomes the on-screen error.
				throw new IllegalArgumentException("Unknown target type: " + type);
			}
		}
		catch (Exception e)
		{
			showError(ErrorMessages.getMessage(e));
		}
	}


	/**
	 * Appends the account, applet, email, mobile, device_type and is_tablet 
	 * parameters to the url.
	 * 
	 * @param url base url
	 * @return URL with additional parameters
	 */
	private String appendAccountParams(final String url)
	{
		// Get account parameters
		String account = AdlApp.getInstance().getAccount().getValue("fmaccount");
		String app = AdlApp.getInstance().getAccount().getValue("fmapp");

		String applet = "";
		if (AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet() != null)
		{
			applet = AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet().getId();
		}
		String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
		String email = AdlApp.getInstance().getPrefs().getString("email", null);
		boolean isTablet = ImageLoader.isLargeScreen(this);

		// Append parameters
		StringBuilder urlBuf = new StringBuilder(url);
		// Adds '&' when the url already has a query, so "a?x=1" becomes "a?x=1&account=...".
		urlBuf.append(url.contains("?") ? '&' : '?');
		// account and app get no null fallback, unlike the other values.
		urlBuf.append("account=").append(URLEncoder.encode(account));
		urlBuf.append("&app=").append(URLEncoder.encode(app));
		urlBuf.append("&applet=").append(URLEncoder.encode(applet != null ? applet : ""));
		urlBuf.append("&mobile=").append(URLEncoder.encode(mobile != null ? mobile : ""));
		urlBuf.append("&email=").append(URLEncoder.encode(email != null ? email : ""));
		urlBuf.append("&device_type=android");
		urlBuf.append("&is_tablet=").append(isTablet ? "1" : "0");
		return urlBuf.toString();
	}


	/**
	 * Show error message.
	 *  
	 * @param message error message
	 */
	final void showError(final String message)
	{
		// Stored so onSaveInstanceState keeps the error and onCreate shows it again after a
		// restart.
		this.errorMessage = message;

		// Hide the content layout
		View layout = findViewById(ViewIds.content);
		layout.setVisibility(View.GONE);

		// Show the layout containing the error message
		layout = findViewById(ViewIds.error);
		TextView errorView = (TextView) findViewById(ViewIds.error_message);
		layout.setVisibility(View.VISIBLE);
		errorView.setText(message);
	}


	/**
	 * Hides error message and shows the content layout.
	 */
	final void hideError()
	{
		errorMessage = null;

		// Show the content layout
		View layout = findViewById(ViewIds.content);
		layout.setVisibility(View.VISIBLE);

		// Hide the layout containing the error message
		layout = findViewById(ViewIds.error);
		layout.setVisibility(View.GONE);
	}
}
