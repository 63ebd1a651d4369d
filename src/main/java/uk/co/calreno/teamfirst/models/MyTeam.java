/*
 * Holds a team's earned total, its target and its share text, filled from a JSON object through
 * hydrate.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeam extends BaseModel {

    public double total_earned;
    public double target;
    public String share_text;

    public MyTeam(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }



}
