package uk.co.calreno.teamfirst.lib;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON answers arrive in onSuccess(JSONObject); every failure arrives in
 * onFailure(int, Header[], Throwable, JSONObject), with a null body when it was not a JSON object.
 */
public class CreateaResponseHandler extends JsonHttpResponseHandler {

    private Context context;

    // set by RestClient
    ProgressDialog progressDialog;
    String cacheKey;

    public CreateaResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        if (this.cacheKey != null) {
            RestClient.storeCached(this.context, this.cacheKey, response);
        }

        onSuccess(response);
    }

    public void onSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onFinish() {

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

}
