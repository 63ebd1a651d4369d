/*
 * User profile filled from a JSON object by the base-class constructor. Its fields cover
 * university, team, city, earnings, savings, points and ranking. getImageUrl picks which picture
 * URL to show.
 */
package uk.co.calreno.teamfirst.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails extends BaseModel {

    public int id;
    public String name;
    public String image_url;
    public String facebook_id;
    public String university_name;
    public String team_name;
    public int team_members_count;
    public double total_earned;
    public double total_saved;
    public int total_points_earned;
    public int points_needed;
    public int points_building;
    public String favourite_deal;
    public String favourite_discount;
    public int ranking;
    public int current_month;
    public int best_month;
    public double year_estimate;
    public int team_id;
    public double total_raised;
    public Date date_updated;
    public int city_id;
    public String city_name;
    public String email;

    public UserDetails(JSONObject obj) throws JSONException, IllegalAccessException {
        super(obj);
    }

    /**
     * Prefers a non-empty image_url. Otherwise it builds the Facebook Graph large-picture URL from
     * a non-empty facebook_id, and otherwise it returns null. For example, an empty image_url with
     * facebook_id "123" gives the Graph picture URL for 123.
     */
    public String getImageUrl() {

        String imageUrl = null;

        if(this.image_url != null && this.image_url.length() > 0) {

            imageUrl = this.image_url;

        } else if(this.facebook_id != null && this.facebook_id.length() > 0) {

            imageUrl = "https://graph.facebook.com/" + this.facebook_id + "/picture?type=large";

        }

        return imageUrl;

    }
}
