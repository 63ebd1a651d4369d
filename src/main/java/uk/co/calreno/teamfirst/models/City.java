/*
 * Holds a city's id and name, built either from a JSON object by the base-class constructor or
 * from a name alone.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class City extends BaseModel {

    public int id;
    public String name;

    public City(JSONObject obj) throws JSONException, IllegalAccessException {
        super(obj);
    }

    /**
     * Sets only the name, so id keeps its default of 0.
     */
    public City(String name) {
        this.name = name;
    }

}
