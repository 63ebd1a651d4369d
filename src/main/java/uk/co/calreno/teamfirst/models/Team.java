/*
 * Team id and group name, filled from a JSON object through hydrate; University builds one for
 * each element of its teams array.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Team extends BaseModel {

    public int id;
    public String team_group_name;

    public Team(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }


}
