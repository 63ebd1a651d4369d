/*
 * Deal list entry filled from a JSON object through hydrate, with helpers that build its redeem
 * link from the tracking fields.
 */
package uk.co.calreno.teamfirst.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem extends BaseModel {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DAY = 1;

    public int id;
    public String company;
    public String company_logo_url;
    public String title;
    public String description;
    public int points_raised;
    public String image_url;
    public String saving;

    public double distance;

    public double ticket_price;
    public String ticket_date;
    public String day;

    public String deal_code;
    public String tracking_url;
    public String tracking_url_protocol;
    public int ticketType;

    public double lat;
    public double lng;

    public ListItem(JSONObject obj) throws JSONException, IllegalAccessException {
        hydrate(obj);
    }

    /**
     * Joins the protocol and the tracking path with no separator. By Java string concatenation, a
     * null part appears as the text "null".
     */
    public String getRedeemUrl() {
        return tracking_url_protocol + tracking_url;
    }

    /**
     * Appends the user id with "&", so the tracking URL must already contain a query string; for
     * example, id 42 adds "&clickref=42".
     */
    public String getRedeemUrlClickRef(int userDataId) {
        return this.getRedeemUrl() + "&clickref=" + userDataId;
    }
}
