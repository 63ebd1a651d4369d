package uk.co.calreno.teamfirst.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.models.User;

/**
 * All API calls go through one client. Paths are relative to R.string.api_base_url and each
 * request carries the user's API key.
 */
public class RestClient {

    private static final String CACHE_PREFS = "RestClientCache";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String path, RequestParams params, CreateaResponseHandler handler) {
        get(context, path, params, handler, true);
    }

    public static void get(Context context, String path, RequestParams params, CreateaResponseHandler handler, boolean showProgress) {
        showProgress(context, handler, showProgress);
        client.get(context, getUrl(context, path), getHeaders(context), params, handler);
    }

    /**
     * With cache set, an answer stored under key less than seconds old goes straight to the
     * handler; otherwise the answer is fetched and stored under key.
     */
    public static void get(Context context, String path, RequestParams params, CreateaResponseHandler handler, boolean showProgress, boolean cache, int seconds, String key) {

        if (cache) {
            JSONObject cached = getCached(context, key);
            long storedAt = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getLong(key + "_time", 0);

            if (cached != null && System.currentTimeMillis() - storedAt < seconds * 1000L) {
                handler.onSuccess(cached);
                return;
            }

            handler.cacheKey = key;
        }

        get(context, path, params, handler, showProgress);
    }

    public static void post(Context context, String path, RequestParams params, CreateaResponseHandler handler) {
        post(context, path, params, handler, true);
    }

    public static void post(Context context, String path, RequestParams params, CreateaResponseHandler handler, boolean showProgress) {
        showProgress(context, handler, showProgress);
        client.post(context, getUrl(context, path), getHeaders(context), params, null, handler);
    }

    /**
     * The answer stored under key, however old, or null.
     */
    public static JSONObject getCached(Context context, String key) {

        String stored = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).getString(key, null);

        if (stored != null) {
            try {
                return new JSONObject(stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    static void storeCached(Context context, String key, JSONObject response) {

        SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, response.toString());
        editor.putLong(key + "_time", System.currentTimeMillis());
        editor.commit();

    }

    private static String getUrl(Context context, String path) {
        return context.getString(R.string.api_base_url) + path;
    }

    private static Header[] getHeaders(Context context) {

        String apiKey = User.getApiKey(context);

        if (apiKey == null) {
            return new Header[0];
        }

        return new Header[]{new BasicHeader("Authorization", apiKey)};
    }

    // The dialog is dismissed by the handler's onFinish.
    private static void showProgress(Context context, CreateaResponseHandler handler, boolean showProgress) {
        if (showProgress) {
            handler.progressDialog = ProgressDialog.show(context, null, "Loading...");
        }
    }

}
