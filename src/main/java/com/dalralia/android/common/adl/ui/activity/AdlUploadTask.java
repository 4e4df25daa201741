/*
 * Uploads a local file as a Base64 form field to the account's storage API, then fetches JSON
 * about the stored item from the caller's url. Both steps run inside runInBackground, in a fixed
 * order: read and encode the file, post it and take "id" from the JSON reply, then GET that id and
 * keep the body in result. deliverResult casts the given activity to CameraActivity and passes it
 * either result or a message built from getError. Any failure in either request leaves the method
 * through rethrow, so getError holds the original exception.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.net.Uri;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.Base64Codec;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Encodes a file from a filesystem URI into Base64, posts it to the
 * storage API, and then fetches a JSON response for the stored item's
 * id from the given url.
 */
class AdlUploadTask extends AdlTask {
    private Uri uri;
    /**
     * The fields from type through contentType are sent unchanged as form parameters of the upload
     * post; url and tablet only shape the follow-up GET.
     */
    private String type;
    private String name;
    private String category;
    private String description;
    private String extension;
    private String contentType;
    private String url;
    private boolean tablet;

    /**
     * Assigned only after both requests succeed, so it stays null when runInBackground throws.
     */
    private JSONObject result;


    public AdlUploadTask(Uri uri, String type, String name,
            String category, String description, String extension,
            String contentType, String url, boolean tablet) {
        this.uri = uri;
        this.type = type;
        this.name = name;
        this.category = category;
        this.description = description;
        this.extension = extension;
        this.contentType = contentType;
        this.url = url;
        this.tablet = tablet;
    }

    @Override
    public void runInBackground() throws IOException {
        // Each step feeds the next: the encoded text becomes the "content" field, and the id from
        // the post's reply is what the GET asks about.
        String base64EncodedBytes = readFileEncoded(uri);
        String id = upload(base64EncodedBytes);
        result = fetchJson(id);
    }

    @Override
    public void deliverResult(Activity activity) {
        CameraActivity cameraActivity = (CameraActivity) activity;
        // getError is non-null only if runInBackground threw, and in that case result was never
        // assigned.
        if (getError() == null) {
            cameraActivity.hideError();
            cameraActivity.handleTarget(result);
        } else {
            String message = ErrorMessages.getMessage(getError());
            cameraActivity.showError(message);
        }
    }

    private String readFileEncoded(Uri uri) throws IOException {
        // Only the URI's path is used, so the URI must name a file on the local filesystem.
        File file = new File(uri.getPath());
        
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int size;
            // Reads in 4096-byte chunks until read returns -1. For example, a 10000-byte file
            // takes reads of 4096, 4096 and 1808 bytes before the end.
            while ((size = input.read(buffer)) >= 0) {
                bytes.write(buffer, 0, size);
            }
        } finally {
            // Closing in finally releases the stream even if a read throws.
            input.close();
        }
        
        return Base64Codec.encode(bytes.toByteArray());
    }

    private String upload(String base64EncodedBytes) {
        try {
            String acc = AdlApp.getInstance().getAccount().getValue("fmaccount");
            String app = AdlApp.getInstance().getAccount().getValue("fmapp");
            String mobile = AdlApp.getInstance().getPrefs().getValue("mobile", null);

            String uploadApi = AdlApp.getInstance().getAccount().getValue("storage-api");
            // The endpoint is the account's "storage-api" value with "/add.php" appended.
            String uploadUrl = uploadApi + "/add.php";

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("acc", acc));
            params.add(new BasicNameValuePair("app", app));
            params.add(new BasicNameValuePair("tph", mobile));
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("category", category));
            params.add(new BasicNameValuePair("desc", description));
            params.add(new BasicNameValuePair("extension", extension));
            params.add(new BasicNameValuePair("contentType", contentType));
            params.add(new BasicNameValuePair("content", base64EncodedBytes));
            // The form is URL-encoded as UTF-8, so characters such as "+", "/" and "=" in the
            // Base64 text are percent-escaped in the body.
            UrlEncodedFormEntity postBody = new UrlEncodedFormEntity(params, "UTF-8");

            HttpPost post = new HttpPost(uploadUrl);
            post.setEntity(postBody);
            HttpResponse response = HttpRequests.execute(post);

            String json = EntityUtils.toString(response.getEntity());
            JSONObject postResponse = new JSONObject(json);
            // getString throws JSONException when the reply has no "id", which fails the task
            // before any GET is made.
            return postResponse.getString("id");
        } catch (Throwable t) {
            // rethrow always throws the original throwable itself, so this throw statement only
            // satisfies the compiler's need for a return or throw.
            throw rethrow(t);
        }
    }

    private JSONObject fetchJson(String id) {
        try {
            String acc = AdlApp.getInstance().getAccount().getValue("fmaccount");
            String app = AdlApp.getInstance().getAccount().getValue("fmapp");
            // With no current applet, an empty name is sent.
            String applet =
                AdlApp.getInstance().getAppDataUnchecked().getApplet() != null ?
                        AdlApp.getInstance().getAppDataUnchecked().getApplet().getName() : "";
            String email = AdlApp.getInstance().getPrefs().getValue("email", null);
            String mobile = AdlApp.getInstance().getPrefs().getValue("mobile", null);

            // Appends "&" when the url already carries a query, else "?". For example, "list?a=1"
            // becomes "list?a=1&account=...".
            String fullUrl = url + (url.contains("?") ? '&' : '?');
            fullUrl += "account=" + URLEncoder.encode(acc);
            fullUrl += "&app=" + URLEncoder.encode(app);
            // A null applet, mobile or email is sent as an empty value rather than the text
            // "null".
            fullUrl += "&applet=" + URLEncoder.encode(((applet == null) ? "" : applet));
            fullUrl += "&mobile=" + URLEncoder.encode(((mobile == null) ? "" : mobile));
            fullUrl += "&email=" + URLEncoder.encode(((email == null) ? "" : email));
            fullUrl += "&device_type=android";
            // The tablet flag is sent as "1" or "0".
            fullUrl += "&is_tablet=" + (tablet ? "1" : "0");
            fullUrl += "&id=" + URLEncoder.encode(id);

            HttpGet get = new HttpGet(fullUrl);
            HttpResponse response = HttpRequests.execute(get);

            String json = EntityUtils.toString(response.getEntity());
            JSONObject body = new JSONObject(json);
            return body;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked
     * exception that isn't declared by the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as is, and callers need
        // not declare its checked type.
        throw (T) thrown;
    }
}
