/*
 * One league table row, filled from a JSON object through hydrate. getType turns its string type
 * into one of the int row-kind constants, and isRowType compares against those constants.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class LeagueItem extends BaseModel {


    /**
     * Row-kind codes returned by getType; no constant has the value 4.
     */
    public static final int TYPE_LEADER = 0;
    public static final int TYPE_SUBLEADER = 1;
    public static final int TYPE_SUBLEADER_GRADIENT = 2;
    public static final int TYPE_AROUNDYOU = 3;
    public static final int TYPE_YOU = 5;

    public String name;
    public String university;
    public int position;
    public int supporters;
    public String type;
    public int points;

    public LeagueItem(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }

    /**
     * Derives the row kind again on every call, so a row typed "you" matches only TYPE_YOU (5).
     */
    public boolean isRowType(int type) {

        return type == this.getType();

    }

    /**
     * Matches the type string exactly and case-sensitively, so an unknown value such as "Leader"
     * falls back to TYPE_AROUNDYOU (3). The type field must be set, because equals is called on it
     * directly.
     */
    public int getType() {

        int type;

        if(this.type.equals("leader")) {

            type = TYPE_LEADER;

        } else if(this.type.equals("subleader")) {

            type = TYPE_SUBLEADER;

        } else if(this.type.equals("aroundyou")) {

            type = TYPE_AROUNDYOU;

        } else if(this.type.equals("subleader_gradient")) {

            type = TYPE_SUBLEADER_GRADIENT;

        } else if (this.type.equals("you")) {

            type = TYPE_YOU;

        } else {

            type = TYPE_AROUNDYOU;

        }

        return type;

    }


}
