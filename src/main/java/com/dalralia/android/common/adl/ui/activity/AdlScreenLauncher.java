/*
 * Turns ADL screen definitions, tab pages and URLs into Android intents and starts them.
 * createScreenIntent takes type, url, title and layout from the tab page when one is given and
 * from the screen otherwise, records the open, and maps the type to a target activity. Type
 * "screen" goes through createScreenIntentById, which may open another applet first and then
 * builds that screen's intent. URL routes use isInAppWebUrl to choose between the in-app
 * WebActivity and createViewIntent, which hands "native:" URLs to createNativeIntent for
 * navigation, dialing, deep links or toasts. The email helpers build chooser intents that copy the
 * app's configured address in CC. Shared state lives in the AdlApp singleton, whose current applet
 * changes whenever an applet is opened or switched.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Page;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.applet.AppletSelectorActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.autoform.AutoFormActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.buildconfig.ConfigListActivity;
import com.dalralia.android.common.adl.ui.community.CommunityActivity;
import com.dalralia.android.common.adl.ui.datatable.DataTableListActivity;
import com.dalralia.android.common.adl.ui.domainscreen.collab.CollabListActivity;
import com.dalralia.android.common.adl.ui.download.DownloadIntents;
import com.dalralia.android.common.adl.ui.drupal.DrupalActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.adl.ui.products.TopProductsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.CommonException;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AdlScreenLauncher {

	private static final String TAG = AdlScreenLauncher.class.getName();
	
	/**
	 * Starts a top-level screen; a null page makes createScreenIntent read every attribute from
	 * the screen itself.
	 */
	public void startScreen(Activity a, Screen s) {
		startScreenInTab(a, s, null);
	}
	
	/**
	 * A null intent comes from a native: URL action that was handled without an activity, such as
	 * a toast, so nothing is started; lookup and type errors instead arrive as an ErrorActivity
	 * intent.
	 */
	public void startScreenInTab(Activity a, Screen s, Page t) {
		Intent i = createScreenIntent(a, s, t);
        if (i != null) {
        	startOrToast(a, i);
        }        
	}
	
	/**
	 * Every attribute prefers the page over the screen, so a tab page's type and url replace the
	 * screen's. Any exception, including the CommonException thrown for missing or unsupported
	 * types, is logged and turned into an ErrorActivity intent carrying its message, so errors
	 * never escape to the caller.
	 */
	public Intent createScreenIntent(Activity a, Screen s, Page t) {
		Intent i = null;
		
		String type = (t != null ? t.getType() : s.getType());
		String url = (t != null ? t.getUrl() : s.getUrl());
		// Normalising to a trimmed non-null string lets the branches below call url methods such
		// as toLowerCase and startsWith without null checks.
		url = (url != null ? url.trim() : "");
		String title = (t != null ? t.getName() : s.getName()); // t's name is really title
		String layout = (t != null ? t.getLayout() : s.getLayout());
		
		// Tracking runs before the type is checked, so an open is recorded even when the type
		// turns out invalid and the error screen is shown.
		try {
			if (t != null) {
				AdlApp.getInstance().getScreenTracker().trackTab(title);
			} else {
				AdlApp.getInstance().getScreenTracker().trackScreen(title);
			}
			ClickTracker.getInstance().track("open", title, "");
			
			// An empty or missing type is rejected first; the remaining checks compare
			// case-insensitively, so "Web" and "WEB" both match.
			if (type == null || type.equals("")) {
				throw new CommonException("Missing type attribute for screen element in ADL.");
			} else if (type.equalsIgnoreCase("screen")) {
		        // The url is a screen ID here, possibly "applet;screen"; the target screen's
		        // intent is built recursively and carries its own extras.
		        i = createScreenIntentById(a, url, t);
			} else if (type.equalsIgnoreCase("applet")) {
				
				// Opening an applet changes the app's current applet, which a tab cannot host, so
				// the request is refused before openApplet runs.
				if (t != null) {
					throw new CommonException("ADL screens of type 'applet' are not supported within tabs.");
				}
				
				// openApplet must run before getCurrentApplet so the extra carries the newly
				// opened applet's ID; CLEAR_TOP returns to an existing HomeActivity in the task
				// instead of stacking another one.
				AdlApp.getInstance().openApplet(title);
				i = new Intent(a, HomeActivity.class);
		        i.putExtra("applet", AdlApp.getInstance().getCurrentApplet().getId());
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else if (type.equalsIgnoreCase("tabs")) {
	        	i = new Intent(a, TabsAdlScreenActivity.class);
			} else if (type.equalsIgnoreCase("web") 
						|| type.equalsIgnoreCase("alert")) {
				
		        // The flag is read from the screen even when a tab page is given; any present
		        // value other than "0", e.g. "1", forces the external route.
		        String external_param = s.getValue("external");
		        boolean external = (external_param != null && !external_param.equals("0"));
		        
		        Uri uri = Uri.parse(url);
		        String mimeType = MimeTypes.getMimeType(url);
		        // The external route is taken when forced or when scheme, MIME type or host fails
		        // isInAppWebUrl; e.g. a mailto: URL has a scheme other than http or https and goes
		        // to createViewIntent.
		        if (external || !isInAppWebUrl(uri, mimeType)) {
		        	// An external viewer would leave the tab container, so a tab gets the error
		        	// screen instead.
		        	if (t != null) {
		        		throw new CommonException("Tabs cannot display web screens that require opening the external browser.");
		        	}
		        	i = createViewIntent(a, url, title, mimeType);
		        } else {
					i = new Intent(a, WebActivity.class);
					i.putExtra("url", url);
		        }

			} else if (type.equalsIgnoreCase("webpost")) {
				// Unlike type web, this branch has no external check and asks WebActivity to load
				// the url with a POST.
				i = new Intent(a, WebActivity.class);
				i.putExtra("url", url);
				i.putExtra("method", "post");
				
	    	} else if (type.equalsIgnoreCase("slides") ) {
	        	i = new Intent(a, SlidesActivity.class);
	        	
	    	} else if (type.equalsIgnoreCase("rss") 
	    				|| type.equalsIgnoreCase("videorss")
	    				|| type.equalsIgnoreCase("audiorss")) {
	    		// All three RSS variants share one list activity; this is the only branch that
	    		// passes the layout attribute on.
	    		i = new Intent(a, RssFeedListActivity.class);
	    		
	    		// url is url of the RSS feed to retrieve items from
	    		i.putExtra("feedUrl", url);
	    		// rssType indicates which type of RSS item to display (RSS, Audio RSS, or Video RSS)
	    		i.putExtra("rssType", type);
	        	i.putExtra("layout", layout);

			} else if (type.equalsIgnoreCase("native")) {
	    		
		        // The url holds a class name that AdlApp loads, checked against Activity; any
		        // exception from loading lands in the catch below and shows the error screen.
		        Class<?> cls = AdlApp.getInstance().loadClass(url, Activity.class);
		        i = new Intent(a, cls);
		
	    	} else if (type.equalsIgnoreCase("list")) {
		        i = new Intent(a, ListAdlScreenActivity.class);

	    	} else if (type.equalsIgnoreCase("search")) {
	    		// Explicit web URLs use the web version of the search screen
	    		if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:")) {
					i = new Intent(a, SearchWebActivity.class);
					i.putExtra("url", url);
	    		} else {	    		
		    		i = new Intent(a, SearchPluginActivity.class);
		        	i.putExtra("url", url);
	    		}

			} else if (type.equalsIgnoreCase("tree")) {
	    		i = new Intent(a, TreePluginActivity.class);
	        	i.putExtra("url", url);

	    	} else if (type.equalsIgnoreCase("message")) {
	    		i = new Intent(a, MessagePluginActivity.class);
	        	i.putExtra("url", url);

	    	} else if (type.equalsIgnoreCase("form")) {
	    		if (url == null)
	    			throw new CommonException("Missing url attribute for screen element in ADL.");
	    		i = new Intent(a, FormPluginActivity.class);
	        	i.putExtra("url", url);
	        
	    	} else if (type.equalsIgnoreCase("drupal") 
	    			|| type.equalsIgnoreCase("cms")) {
	        	i = new Intent(a, DrupalActivity.class);
	    		
	    	} else if (type.equalsIgnoreCase("community")) {
	    		i = new Intent(a, CommunityActivity.class);
	        
	    	} else if (type.equalsIgnoreCase("datatable")) {
		        i = new Intent(a, DataTableListActivity.class);
		        i.putExtra("schemaUrl", url);

	    	} else if (type.toLowerCase().startsWith("grid")
	    					|| type.equalsIgnoreCase("cross")
	    					|| type.equalsIgnoreCase("plus")) {
	    		// Any type beginning with "grid", e.g. "grid3", plus the "cross" and "plus" types,
	    		// share the grid screen activity.
	    		i = new Intent(a, GridAdlScreenActivity.class);
	        
	    	} else if (type.equalsIgnoreCase("autoform")) {
	    		i = new Intent(a, AutoFormActivity.class);
	        
	    	} else if (type.equalsIgnoreCase("catalog")) {
	    		i = new Intent(a, TopProductsActivity.class);
	         
	    	} else if (type.equalsIgnoreCase("appletselector")) {
	    		i = new Intent(a, AppletSelectorActivity.class);
	    		i.putExtra("selectorUrl", url);
	    		
	    		// Only the exact value "1" marks a decision tree; a missing attribute or any other
	    		// value gives false.
	    		boolean isDecisionTree = ((s.getValue("decisiontree") != null && s.getValue("decisiontree").equals("1")) ? true : false);
	    		i.putExtra("isDecisionTree", isDecisionTree);

	    	} else if (type.equalsIgnoreCase("configurator")) {
	    		i = new Intent(a, ConfigListActivity.class);
	    		
	    	} else if (type.equalsIgnoreCase("dynlist")) {
	    		i = new Intent(a, DynListActivity.class);
		        i.putExtra("url", url);

	    	} else if (type.equalsIgnoreCase("camera")) {
	    		i = new Intent(a, CameraActivity.class);
	    		i.putExtra("url", url);

	    	} else if (type.equalsIgnoreCase("carousel")) {
	    		i = new Intent(a, CarouselAdlScreenActivity.class);
	    		
	        } else if (type.equalsIgnoreCase("applet-selector")) {
		    	// Unlike appletselector, this type ignores url and picks the carousel or list
		    	// picker from the appletsview setting, where any value but "carousel" gives the
		    	// list.
		    	String appletsView = AdlApp.getInstance().getSettings().getValue("appletsview");
	            if (appletsView != null && appletsView.equals("carousel")) {
	            	i = new Intent(a, SetAppletCarouselActivity.class);
	            } else {
	            	i = new Intent(a, SetAppletActivity.class);
	            }
	        	
		    } else if (type.equalsIgnoreCase("notification")) {
		    	i = new Intent(a, ViewNotificationsActivity.class);

		    } else if (type.equalsIgnoreCase("settings")) {
		    	i = new Intent(a, SettingsHomeActivity.class);    		
		    
		    } else if (type.equalsIgnoreCase("binder")) {
		    	i = new Intent(a, BinderListActivity.class);
		    
		    } else if (type.equalsIgnoreCase("collab")) {
		    	i = new Intent(a, CollabListActivity.class);
		    
		    } else if (type.equalsIgnoreCase("video")) {
		    	// Video and reader screens become view or download intents that leave the app, so
		    	// tabs reject them; createUrlIntent detects the MIME type from the url.
		    	if (t != null) {
		    		throw new CommonException("ADL screens of type 'video' are not supported within tabs.");
				}					
		        i = createUrlIntent(a, url, title);

		    } else if (type.equalsIgnoreCase("reader")) {
		    	if (t != null) {
		    		throw new CommonException("ADL screens of type 'reader' are not supported within tabs.");
				}					
		        i = createUrlIntent(a, url, title);

	    	} else {
	    		// Unknown types raise an exception, which the catch turns into the error screen.
	    		throw new CommonException("Unknown ADL screen type: " + type);
	    	} 
			
			// Screens reached by ID already carry their own extras
			if (i != null && !type.equalsIgnoreCase("screen")) {
		        i.putExtra("adlScreen", s.getKey());
		        i.putExtra("title", s.getName()); // This is actually the title of the screen, NOT tab
		        
	            // The tab label comes from getTitle, whereas the tracked title above came from
	            // getName.
	            if (t != null) {
	            	i.putExtra("tabName", t.getTitle());
	            	i.putExtra("isTab", true);
	            }				
			}
		} catch (Exception e) {
	        // The exception's text reaches the user through ErrorMessages on the error screen
	        // instead of the launch failing.
	        Log.e(TAG, "Error getting intent for " + type + " adl screen", e);
	        i = new Intent(a, ErrorActivity.class);
	        i.putExtra("message", ErrorMessages.getMessage(e));
	    }
		
		return i;
	}
	
	
	/**
	 * A screen whose item no installed app can show is reported in a toast instead of crashing.
	 */
	private void startOrToast(Activity a, Intent i) {
		try {
			a.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(a, "Could not find a viewer that can display this item.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Unlike createScreenIntent, lookup failures here, such as an unknown ID, are thrown to the
	 * caller as CommonException rather than shown as an error screen.
	 */
	public void startScreenById(Activity a, String screenId) throws CommonException {
		Intent i = createScreenIntentById(a, screenId, null);
        if (i != null) {
        	startOrToast(a, i);
        }
	}
	
	
	/**
	 * Resolves an ID of the form "applet;screen" or a bare name. With two or more tokens the first
	 * is an applet short name and the second a screen in it; with one token the name is tried as
	 * an applet first and only if none matches as a screen of the current applet. E.g.
	 * "news;latest" opens applet news and its screen latest, while a bare "news" naming an applet
	 * opens that applet's home.
	 */
	private Intent createScreenIntentById(Activity a, String screenId, Page t) throws CommonException {
		Intent i = null;
		Screen adlScreen = null;
		Applet adlApplet = null;

		List<String> idTokens = StringUtils.split(screenId, ";", true);
		if (idTokens.size() > 1) {
			adlApplet = AdlApp.getInstance().getAppDataUnchecked().findAppletByShortName(idTokens.get(0));
			if (adlApplet != null) {
				adlScreen = adlApplet.getScreen(idTokens.get(1));
			}
		} else {
			adlApplet = AdlApp.getInstance().getAppDataUnchecked().findAppletByShortName(idTokens.get(0));
			if (adlApplet == null) {
				adlScreen = AdlApp.getInstance().getCurrentApplet().getScreen(screenId);
			}
		}
		
		// A matched applet is opened before any intent is built, so createScreenIntent and the
		// HomeActivity extra below see it as the current applet; a tab cannot switch applets, so
		// that case is refused.
		if (adlApplet != null) {
			if (t != null) {
				throw new CommonException("ADL screens of type 'screen' that go to different applets are currently not supported within tabs.");				
			}
			AdlApp.getInstance().openApplet(adlApplet.getName());
		}
		
		if (adlScreen != null) {
			i = createScreenIntent(a, adlScreen, t);
		} else {
			// With no applet either, e.g. "x;y" where applet x is unknown, the ID is reported as
			// missing; if the applet matched but its screen did not, e.g. "news;missing", the
			// applet's home screen is shown.
			if (adlApplet == null) {
				throw new CommonException("Can't find ADL screen with ID: " + screenId);
			}
			i = new Intent(a, HomeActivity.class);
	        i.putExtra("applet", AdlApp.getInstance().getCurrentApplet().getId());
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

        return i;
	}

    
    /**
     * Opens a URL with tracking and user parameters on and sharing off.
     */
    public void openUrl(Activity a, String url, String title) {
    		openUrlWithOptions(a, url, title, true, false, true);
    }
    
    
    public void openUrlWithOptions(Activity a, String url, String title, 
                        boolean track, boolean allowShare, boolean allowAddParams) {
        // Trimming before parsing keeps stray spaces out of scheme and MIME detection.
        url = url.trim();
        
        Uri uri = Uri.parse(url);
        String mimeType = MimeTypes.getMimeType(url);
        
        if (isInAppWebUrl(uri, mimeType)) {
        	// A negative request code, which Android treats as wanting no result, makes this a
        	// plain start of WebActivity.
        	openWebForResult(a, url, title, track, allowShare, allowAddParams, -1);
        } else {
        	// The MIME type already detected is reused rather than computed again.
        	openUrlWithMimeType(a, url, title, track, mimeType);
        }
    }
    
    
    /**
     * A URL stays in the app only if all three hold: scheme absent, http or https; MIME type
     * unknown, a text/ type other than text/csv, or an image/ type; and host absent or not ending
     * in youtube.com. E.g. an https URL of type image/png stays in-app, while the same URL typed
     * text/csv, or any mailto: URL, does not.
     */
    public boolean isInAppWebUrl(Uri uri, String mimeType) {
    	return ((uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("http") 
	    				|| uri.getScheme().equalsIgnoreCase("https"))
    			&& (mimeType == null || mimeType.startsWith("text/") && !mimeType.equals("text/csv")
    					|| mimeType.startsWith("image/"))
    			&& (uri.getHost() == null || !uri.getHost().endsWith("youtube.com")));
    }
    
    
    /**
     * The extras tell WebActivity whether to track the page, allow sharing and append user
     * parameters; any result returns to a's onActivityResult under requestCode.
     */
    public void openWebForResult(Activity a, String url, String title, 
            boolean track, boolean allowShare, boolean allowAddParams, int requestCode) {

		url = url.trim();
        Intent i = new Intent(a, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);  
        i.putExtra("track", track);
    	i.putExtra("enableSharing", allowShare);
    	i.putExtra("addUserParamsToUrl", allowAddParams);
    	
    	a.startActivityForResult(i, requestCode);
    }
    

	/**
	 * Skips the in-app web check made by openUrlWithOptions, so the URL always goes to a native,
	 * download or external view intent.
	 */
	public void openUrlTracked(Activity a, String url, String title, boolean track) {
    	url = url.trim();
		String mimeType = MimeTypes.getMimeType(url);
    	openUrlWithMimeType(a, url, title, track, mimeType);
	}

    
    /**
     * A null intent, from a native: action handled by a toast or log, starts nothing and is not
     * tracked. Tracking happens before the start, so an open is counted even if no viewer is then
     * found; the toast names the MIME type when one was detected.
     */
    public void openUrlWithMimeType(Activity a, String url, String title, boolean track, String mimeType) {
    	url = url.trim();

		Intent i = null;
        try {
        	i = createViewIntent(a, url, title, mimeType);
        } catch (Exception e) {
        	Log.e(TAG, "Error getting intent for URL: " + url, e);
        	i = new Intent(a, ErrorActivity.class);
	        i.putExtra("message", ErrorMessages.getMessage(e));
        }
		
        if (i != null) {
        	if (track) {
                ClickTracker.getInstance().track("open", title, url);
        	}
        	try {
        		a.startActivity(i);
        	} catch (ActivityNotFoundException e) {
        		if (mimeType == null) {
        			Toast.makeText(a, "Could not find a viewer that can display this item.", Toast.LENGTH_LONG).show(); 
        		} else {
        			Toast.makeText(a, 
        					"Could not find a viewer that displays files of type '" 
        					+ mimeType + "'", Toast.LENGTH_LONG).show();        			
        		}        		
        	}
        }        
    }
    
    
    // Like createViewIntent but trims the url and detects its mime type.
    private Intent createUrlIntent(Activity a, String url, String title) {
    	url = url.trim();
    	String mimeType = MimeTypes.getMimeType(url);
		
		return createViewIntent(a, url, title, mimeType);    		
    }
    
    
	/**
	 * Routes are tried in order: native: URLs are handled inside the app, URLs that
	 * DownloadIntents accepts become download intents, and everything else becomes a browsable
	 * ACTION_VIEW. The native check comes first so such URLs never reach the download or view
	 * routes.
	 */
	private Intent createViewIntent(Activity a, String url, String title, String mimeType) {
        Intent i = null;

        if (url.toLowerCase().startsWith("native:")) {
        	// Handled by the app itself
    	        i = createNativeIntent(a, url);
        } else if (DownloadIntents.isDownloadableType(url, mimeType)) {
	        i = DownloadIntents.createDownloadIntent(a, url, title, mimeType, false);
        } else {        
	        // Prep Intent for viewing.
	
	        Uri uri = Uri.parse(url);
	    		
	        i = new Intent(Intent.ACTION_VIEW);
	        // CATEGORY_BROWSABLE limits handlers to activities that accept links opened from a
	        // browser context.
	        i.addCategory(Intent.CATEGORY_BROWSABLE);
	        
	        // Identify this app to the browser.
	        i.putExtra(Browser.EXTRA_APPLICATION_ID, AdlApp.getInstance().getPackageName());
	
	        // setType and setData each clear the other, so a known type goes through
	        // setDataAndType; without one, setData leaves the system to resolve the type from the
	        // URI.
	        if (mimeType != null) {
	            i.setDataAndType(uri, mimeType);
	        } else {
	        	i.setData(uri);
	        }
        }
        
		return i;
	}
    
    
    /**
     * recipient is used here only as the tracking label and is not put into the intent; the app's
     * configured email property, when set, is copied in CC.
     */
    public void sendEmail(Activity a, String subject, String text, String recipient) {
        if (recipient != null) {
           ClickTracker.getInstance().track("mail", subject, recipient);            
        }
    	
        String applicationEmail = (String)AdlApp.getInstance().getProperties().get("email");
        Intent i = new Intent(Intent.ACTION_SEND);
        if (applicationEmail != null) {
            i.putExtra(Intent.EXTRA_CC, new String[] {applicationEmail});
        }
        i.setType("text/plain");
        if (subject != null) {
        	i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
        	i.putExtra(Intent.EXTRA_TEXT, text);
        }
        a.startActivity(Intent.createChooser(i, "Send email..."));
    }
    
    
    public void sendEmailTo(Activity a, String recipient, String subject, String text, String trackLabel) {
        if (trackLabel != null) {
           ClickTracker.getInstance().track("mail", subject, trackLabel);            
        }

    	String applicationEmail = (String)AdlApp.getInstance().getProperties().get("email");
        // Uri.fromParts encodes the recipient as the mailto part, so characters such as spaces
        // cannot break the URI.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        if (applicationEmail != null) {
        	i.putExtra(Intent.EXTRA_CC, new String[] {applicationEmail});
        }

        // No setType here: it would clear the mailto data holding the recipient

        if (subject != null) {
        	i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
        	i.putExtra(Intent.EXTRA_TEXT, text);
        }

        a.startActivity(Intent.createChooser(i, "Send email..."));
    }

    
    /**
     * Html.fromHtml turns the markup into styled text, so receiving apps get formatted text rather
     * than raw tags.
     */
    public void sendHtmlEmail(Activity a, String subject, String html, String trackLabel) {
        if (trackLabel != null) {
           ClickTracker.getInstance().track("mail", subject, trackLabel);            
        }
    	
        String applicationEmail = (String)AdlApp.getInstance().getProperties().get("email");
        Intent i = new Intent(Intent.ACTION_SEND);
        if (applicationEmail != null) {
            i.putExtra(Intent.EXTRA_CC, new String[] {applicationEmail});
        }
        i.setType("text/html");
        if (subject != null) {
        	i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (html != null) {
        	i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
        }
        a.startActivity(Intent.createChooser(i, "Send email..."));
    }
    
    
    /**
     * Writes filedata as filename in the app's external Attachments directory, then shares that
     * file through EXTRA_STREAM with the given MIME type. Nothing is sent when external storage is
     * unavailable or the write fails, and a toast says which.
     */
    public void sendEmailWithAttachment(Activity a, String subject, String text, 
            String filename, String type, String filedata, String trackLabel) {
        
        if (trackLabel != null) {
            ClickTracker.getInstance().track("mail", subject, trackLabel);            
        }
        String applicationEmail = (String)AdlApp.getInstance().getProperties().get("email");
        
        // Write out filedata to SDCard
        File dir = a.getExternalFilesDir("Attachments");
        // getExternalFilesDir returns null when shared storage is not available, so the method
        // stops before any file work.
        if (dir == null) {
            Toast.makeText(a, "Mobile device must have a mounted and writable SD card to create an email attachment.", 
                    Toast.LENGTH_LONG).show();              
            return;
        } else {
            FileWriter writer = null; 
            File f = null; 
            try { 
                f = new File(dir, filename); 
                // FileWriter truncates an existing file of the same name, so a repeated attachment
                // replaces the earlier content.
                writer = new FileWriter(f);
                writer.write(filedata);                 
            } catch (IOException e) {
                Log.w(TAG, "Error writing to SD Card", e);
                Toast.makeText(a, "Error writing to SD Card", Toast.LENGTH_LONG).show();              
                return;
            } finally {
                // Closing flushes the written text to the file before the intent points a
                // receiving app at it; a failure while closing is ignored and the intent is still
                // built.
                try { 
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            } 
            
            Intent i = new Intent(Intent.ACTION_SEND);
            if (applicationEmail != null) {
                i.putExtra(Intent.EXTRA_CC, new String[] {applicationEmail});
            }
            if (subject != null) {
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (text != null) {
                i.putExtra(Intent.EXTRA_TEXT, text);
            }
            
            // The attachment is passed as a file: URI naming the written file's path.
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            i.setType(type);
            a.startActivity(Intent.createChooser(i, "Send email..."));
        }
    }
    
    
    // Builds the intent for a native: url, whose host names the action
    private Intent createNativeIntent(Activity a, String url) {
        Intent i = null;
        
        try {
	        url = url.trim();
	    		
	        Uri uri = Uri.parse(url);
			String type = uri.getHost();
	        
	        // Actions that lack a required parameter show a toast and leave i null, so callers
	        // start nothing.
	        if (type.equalsIgnoreCase("nav")) {
	        	String screenId = uri.getQueryParameter("to");
	        	
	        	if (screenId != null) {
	        		try {
	        			// Lookup errors are shown as a toast here, and i stays null, instead of
	        			// reaching the error screen.
	        			i = createScreenIntentById(a, screenId, null);
	        		} catch (CommonException e) {
	        			Toast.makeText(a, e.getMessage(), Toast.LENGTH_LONG).show();
	        		}
	        	} else {
	        		Toast.makeText(a, "Missing 'to' parameter for url: " + url, Toast.LENGTH_LONG).show();	        	
	        	}
	        	
	        } else if (type.equalsIgnoreCase("notification")) {
		    	i = new Intent(a, ViewNotificationsActivity.class);

	        } else if (type.equalsIgnoreCase("settings")) {
		    	i = new Intent(a, SettingsHomeActivity.class);    		

		    } else if (type.equalsIgnoreCase("applet-selector")) {
		    	// A configured home applet that differs from the current one is switched to first
		    	// and HomeActivity brought to the top; otherwise the applet picker opens, chosen
		    	// by appletsview as in createScreenIntent.
		    	String homeScreenId = AdlApp.getInstance().getSettings().getValue("homeapplet");
		    	if (homeScreenId != null && !homeScreenId.equals("") 
		    			&& !homeScreenId.equals(AdlApp.getInstance().getCurrentApplet().getId())) {
		    		AdlApp.getInstance().switchToApplet(homeScreenId);
		        	i = new Intent(a, HomeActivity.class);
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	} else {
		        	String appletsView = AdlApp.getInstance().getSettings().getValue("appletsview");
		            if (appletsView != null && appletsView.equals("carousel")) {
		            	i = new Intent(a, SetAppletCarouselActivity.class);
		            } else {
		            	i = new Intent(a, SetAppletActivity.class);
		            }
		    	}

		    } else if (type.equalsIgnoreCase("binder")) {
		    	i = new Intent(a, BinderListActivity.class);
		    	
	        } else if (type.equalsIgnoreCase("call")) {
	        	String phone = uri.getQueryParameter("to");
	        	if (phone != null) {
	        		// ACTION_DIAL only fills the dialer with the number; the user still places the
	        		// call.
	        		i = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
	        	} else {
	        		Toast.makeText(a, "Missing 'to' parameter for url: " + url, Toast.LENGTH_LONG).show();	        	
	        	}
	        } else if (type.equalsIgnoreCase("jabberCall")) {
	        	// Deep link into the Cisco Jabber app to start a call
	        	String number = uri.getQueryParameter("to");
	        	String type2 = uri.getQueryParameter("type");
	        	if (number == null) {
	        		Toast.makeText(a, "Missing 'to' parameter for url: " + url, Toast.LENGTH_LONG).show();
	        	} else if (type2 == null) {
	        		Toast.makeText(a, "Missing 'type' parameter for url: " + url, Toast.LENGTH_LONG).show();
	        	} else {
	        		// Both values are URL-encoded so characters such as '&' or spaces cannot break
	        		// the deep link's query.
	        		String deepLink = "ciscojabber://call?address=" 
	        				+ URLEncoder.encode(number, "UTF-8") + "&type=" + URLEncoder.encode(type2, "UTF-8");
	        		i = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
	        	}
	        } else if (type.equalsIgnoreCase("jabberIM")) {
	        	// Deep link into the Cisco Jabber app to start a chat
	        	String to = uri.getQueryParameter("to");
	        	if (to == null) {
	        		Toast.makeText(a, "Missing 'to' parameter for url: " + url, Toast.LENGTH_LONG).show();
	        	} else {
	        		// The message parameter is left empty, so the chat opens with no text.
	        		String deepLink = "ciscojabber://goim?screenname=" 
	        				+ URLEncoder.encode(to, "UTF-8") + "&message=";
	        		i = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
	        	}
	        } else if (type.equalsIgnoreCase("alert")) {
	        	String title = uri.getQueryParameter("title");
	        	String msg = uri.getQueryParameter("msg");
	        	// A missing parameter shows up as the text null in the toast.
	        	Toast.makeText(a, title + ": " + msg, Toast.LENGTH_LONG).show();
	        } else if (type.equalsIgnoreCase("log")) {
	        	String msg = uri.getQueryParameter("msg");
	        	Log.i(TAG, msg);	        	
	        } else if (type.equalsIgnoreCase("web")) {
	        	// The to target is resolved like a web screen: in-app when isInAppWebUrl accepts
	        	// it, otherwise through createViewIntent with the current activity's title.
	        	String toUrl = uri.getQueryParameter("to");
	        	Uri toUri = Uri.parse(toUrl);
		        String mimeType = MimeTypes.getMimeType(toUrl);
		        if (isInAppWebUrl(toUri, mimeType)) {
					i = new Intent(a, WebActivity.class);
					i.putExtra("url", toUrl);
		        } else {
		        	i = createViewIntent(a, toUrl, (String) a.getTitle(), mimeType);
		        }
	        } else {
	        	// Unknown actions show a toast and return null, so nothing is started.
	        	Toast.makeText(a, "Unknown type '" + type + "' for native url: " + url, Toast.LENGTH_LONG).show();
	        }            
            
        } catch (UnsupportedEncodingException e) {
        	// Should never happen
        	throw new RuntimeException(e);
        } 
        
        return i;
    }


}
