package uk.co.calreno.teamfirst;

import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.lib.BaseActivity;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.Team;
import uk.co.calreno.teamfirst.models.User;
import uk.co.calreno.teamfirst.regsiter_team_fragments.SupporterSignUp1;

/**
 * Signs a new supporter up: the form and the team choice are in SupporterSignUp1.
 */
@EActivity(R.layout.activity_signup)
public class SignUpActivity extends BaseActivity implements SupporterSignUp1.OnTeamFragmentAction {

    // Any type other than SupporterSignUp1.TYPE_CHANGE_TEAM shows the sign-up form.
    private static final int TYPE_SIGN_UP = 0;

    private Team chosenTeam;

    @AfterViews
    void setupFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, SupporterSignUp1.getInstance(TYPE_SIGN_UP)).commit();
    }

    @Override
    public void clickedRegisterTeam() {
        startActivity(new Intent(this, SignUpTeamActivity_.class));
    }

    @Override
    public void onTeamChosen(Team chosenTeam) {
        this.chosenTeam = chosenTeam;
    }

    @Override
    public void doSignUp(String name, final String email, final String password, String confirm) {

        if (!password.equals(confirm)) {
            Toast.makeText(this, "Your passwords do not match", Toast.LENGTH_SHORT).show();
            return;
        }

        if (chosenTeam == null) {
            Toast.makeText(this, "Please choose the team you support", Toast.LENGTH_SHORT).show();
            return;
        }

        final Team team = chosenTeam;

        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        params.put("team_id", String.valueOf(team.id));

        RestClient.post(this, "app_users/add", params, new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                try {

                    JSONObject data = jsonObject.getJSONObject("Data");

                    User.storeUserData(SignUpActivity.this, data.getInt("id"), email, password, data.getString("api_key"));
                    User.setSupportingTeam(SignUpActivity.this, team.id, team.team_group_name);

                    onRegistrationComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {

                if (jsonObject == null) {

                    Toast.makeText(SignUpActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();

                } else {

                    try {

                        JSONArray errorObject = jsonObject.getJSONArray("Error");

                        Toast.makeText(SignUpActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(SignUpActivity.this, "Unable to sign you up at this time", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onRegistrationComplete() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
