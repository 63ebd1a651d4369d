package uk.co.calreno.teamfirst;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.lib.BaseActivity;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.User;

/**
 * The user's settings: name and e-mail, saved from the "done" item, and logging out.
 */
@EActivity(R.layout.activity_profile)
public class ProfileActivity extends BaseActivity {

    @ViewById
    EditText edit_name;

    @ViewById
    EditText edit_email;

    @AfterViews
    void loadUser() {

        setUpActionBar();

        RestClient.post(this, "app_users/get/" + User.getUserId(this), new RequestParams(), new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                try {

                    JSONObject user = jsonObject.getJSONObject("Data");

                    edit_name.setText(user.getString("name"));
                    edit_email.setText(user.getString("email"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                showError(jsonObject, "Unable to load your details");
            }
        });
    }

    void updateUser() {

        RequestParams params = new RequestParams();
        params.put("name", edit_name.getText().toString());
        params.put("email", edit_email.getText().toString());
        params.add("_METHOD", "PUT");

        RestClient.post(this, "app_users/edit/" + User.getUserId(this), params, new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                Toast.makeText(ProfileActivity.this, "Your details have been updated", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                showError(jsonObject, "Unable to update your details");
            }
        });
    }

    private void showError(JSONObject jsonObject, String fallback) {

        if (jsonObject == null) {

            Toast.makeText(this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();

        } else {

            try {

                JSONArray errorObject = jsonObject.getJSONArray("Error");

                Toast.makeText(this, errorObject.getString(0), Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                Toast.makeText(this, fallback, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Click(R.id.btn_logout)
    void logout() {

        User.logout(this);

        Intent intent = new Intent(this, SignUpActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_done:
                updateUser();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
