/*
 * Holds one team member's id, name and earned total, filled from a JSON object through hydrate.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamMember extends BaseModel {

    public int id;
    public String name;
    public double total_earned;

    public MyTeamMember(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }
}
