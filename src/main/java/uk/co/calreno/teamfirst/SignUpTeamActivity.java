/*
 * Hosts the team sign-up form and submits it. Once the views are bound, the TeamSignUp_ fragment
 * is placed in the placeholder, and it calls back into doSignUp with the entered fields. doSignUp
 * posts them to "teams/add". On success it thanks the user and returns to SignUpActivity_. On
 * failure it shows the server's first error message, or a generic message when none can be read.
 */
package uk.co.calreno.teamfirst;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.regsiter_team_fragments.TeamSignUp;
import uk.co.calreno.teamfirst.regsiter_team_fragments.TeamSignUp_;

@EActivity(R.layout.activity_resister_team)
public class SignUpTeamActivity extends ActionBarActivity implements TeamSignUp.OnRegisterTeamListener
{
	@Click(R.id.backArrow)
	void onBack()
	{
		// Closes this screen and returns to whatever is beneath it in the back stack.
		finish();
	}

	@AfterViews
	void afterViews()
	{
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_placeholder, new TeamSignUp_())
				.commit();
	}

	@Override
	public void doSignUp(String name, String teamName, String email, String telephone)
	{
		// The keys are the form field names the "teams/add" endpoint receives, so renaming one
		// changes the request.
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("team_group_name", teamName);
		params.put("contact_number", telephone);
		params.put("email", email);

		RestClient.post(this, "teams/add", params, new CreateaResponseHandler(this)
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				super.onSuccess(jsonObject);
				Toast.makeText(SignUpTeamActivity.this, "Thanks for signing up, we'll be in contact shortly", Toast.LENGTH_SHORT).show();
				Intent i = new Intent(SignUpTeamActivity.this, SignUpActivity_.class);
				// With CLEAR_TOP, if a SignUpActivity_ is already in the task, every activity
				// above it is finished, this one included.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SignUpTeamActivity.this.startActivity(i);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject)
			{
				// A failure with no JSON body is treated as a connection problem.
				if (jsonObject == null)
				{
					Toast.makeText(SignUpTeamActivity.this, "Please make sure you have a working connection and try again", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						// Only the first entry of the "Error" array is shown. A missing key, a
						// non-array value or an empty array throws JSONException and falls to the
						// generic message.
						JSONArray errorObject = jsonObject.getJSONArray("Error");
						Toast.makeText(SignUpTeamActivity.this, errorObject.getString(0), Toast.LENGTH_SHORT).show();
					}
					catch (JSONException e)
					{
						Toast.makeText(SignUpTeamActivity.this, "Unable to sign you up at this time", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
