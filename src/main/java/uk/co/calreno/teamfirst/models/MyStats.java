/*
 * Holds a user's saved and earned totals plus a favourite deal and discount, filled from a JSON
 * object through hydrate.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStats extends BaseModel {

    public int id;
    public double total_saved;
    public double total_earned;
    public String favourite_deal;
    public String favourite_discount;

    public MyStats(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }

}
