/*
 * Deal category with an id and a name, filled from a JSON object by the base-class constructor.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DealCategories extends BaseModel {

    public int id;
    public String name;

    public DealCategories(JSONObject obj) throws JSONException, IllegalAccessException {
        super(obj);
    }
}
