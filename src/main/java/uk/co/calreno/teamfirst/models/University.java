/*
 * University id and name filled through hydrate, plus a list of Team objects built from the JSON
 * teams array.
 */
package uk.co.calreno.teamfirst.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class University extends BaseModel {

    public int id;
    public String name;

    public ArrayList<Team> teams;

    public University(JSONObject obj) throws JSONException, IllegalAccessException {

        hydrate(obj);

        // Always set, so a missing "teams" key gives an empty list rather than null.
        teams = new ArrayList<>();

        if(obj.has("teams")) {

            // This local shadows the field, hence this.teams below. getJSONObject throws
            // JSONException for any element that is not an object.
            JSONArray teams = obj.getJSONArray("teams");

            int tLen = teams.length();

            for (int j = 0; j < tLen; j++) {

                JSONObject team = teams.getJSONObject(j);

                this.teams.add(new Team(team));

            }

        }

    }


}
