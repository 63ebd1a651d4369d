/*
 * Hosts the team picker fragment in change-team mode and keeps the team it reports through
 * onTeamChosen. When the done menu item is tapped, updateUser sends that team's id to the server
 * for the current user and reports the outcome in a toast. A team must be reported by the fragment
 * before done is pressed, or the user is only asked to choose one. The sign-up and registration
 * callbacks of the fragment's listener interface have empty bodies here.
 */
package uk.co.calreno.teamfirst;

import android.view.Menu;
import android.view.MenuItem;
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

@EActivity(R.layout.activity_change_team)
public class ChangeTeamsActivity extends BaseActivity implements SupporterSignUp1.OnTeamFragmentAction {

    /**
     * Null until the fragment calls onTeamChosen; updateUser refuses to send anything while it is
     * null.
     */
    private Team chosenTeam;

    @AfterViews
    void setupFragment(){
        setUpActionBar();
        // replace puts a fresh picker in the placeholder, so whatever it held before is dropped
        // rather than stacked under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, SupporterSignUp1.getInstance(SupporterSignUp1.TYPE_CHANGE_TEAM)).commit();
    }

    void updateUser(){

        if (chosenTeam == null) {
            Toast.makeText(this, "Please choose the team you support", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("team_id", String.valueOf(chosenTeam.id));
        // The request travels as a POST, and this field asks the server to handle it as a PUT.
        params.add("_METHOD", "PUT");
        // The current user's id goes in the path, so the server knows whose team to change from
        // the URL alone.
        RestClient.post(this, "app_users/teamedit/"+User.getUserId(this), params, new CreateaResponseHandler(this){
            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                JSONObject response;

                try {

                    // If the reply has no Data object, this throws and the success toast is
                    // skipped; only a stack trace is printed.
                    response = jsonObject.getJSONObject("Data");

                    Toast.makeText(ChangeTeamsActivity.this, "Your team has been updated", Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {

                // A null body means no JSON reply came back, which is reported as a connection
                // problem.
                if (jsonObject == null) {

                    Toast.makeText(ChangeTeamsActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();

                } else {

                    try {

                        JSONArray errorObject = jsonObject.getJSONArray("Error");

                        // Only the first message in the Error array is shown; if Error is missing
                        // or empty, the catch below shows a fixed message instead.
                        Toast.makeText(ChangeTeamsActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(ChangeTeamsActivity.this, "Invalid login details", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the done action sends the update; any other item goes to the base class.
        if (item.getItemId() == R.id.action_done) {

            updateUser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTeamChosen(Team chosenTeam) {
        this.chosenTeam = chosenTeam;
    }

    @Override
    public void doSignUp(String name, String email, String password, String confirm_password) {
        //Not used
    }

    @Override
    public void clickedRegisterTeam() {
        //Not used
    }

    @Override
    public void onRegistrationComplete() {
        //Not used
    }
}
