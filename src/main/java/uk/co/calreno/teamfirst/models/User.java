/*
 * Process-wide holder of the signed-in user's identity and profile, kept in static fields and
 * mirrored to the private SharedPreferences file "TeamFirst". Setters update the static field
 * first and then write the matching key with a synchronous commit. Most getters read preferences
 * only while the static field still holds its unset value, null or 0, so a value once cached is
 * served from memory. getUserDetails reloads the credential fields together, and logout clears
 * every key, signs out of Facebook and resets all statics.
 */
package uk.co.calreno.teamfirst.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.login.LoginManager;

public class User {

    /**
     * Cached copy only; getHasSeenTutorial rereads preferences each time rather than trusting this
     * field.
     */
    private static boolean hasSeenTutorial = false;
    private static String username;
    private static String password;
    private static int userId = 0;
    private static int userdatasId = 0;
    private static String userDisplayName;
    private static String imageUrl;
    private static String userLocation;
    private static String supportingTeam;
    /**
     * 0 doubles as "not loaded", so a stored team id of 0 makes every getSupportingTeamId call
     * read preferences again.
     */
    private static int supportingTeamId = 0;
    private static String apiKey;


    /**
     * Caches and persists the username, api key and user id, and removes any stored password. It
     * then reloads the credential fields through getUserDetails, which also restores any
     * previously stored userdatas id.
     */
    public static void storeUserData(Context c, int userId, String username, String password, String api_key) {

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        User.username = username;
        // The api key is the credential from here on, so the raw password is not kept.
        User.password = null;
        User.userId = userId;
        User.apiKey = api_key;

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", username);
        editor.remove("password");
        editor.putString("api_key", api_key);
        editor.putInt("user_id", userId);
        // commit writes synchronously, so getUserDetails below reads back the values just stored.
        editor.commit();

        getUserDetails(c);

    }

    public static void setUserDisplayName(Context c, String name) {

        User.userDisplayName = name;

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_display_name", User.userDisplayName);
        editor.commit();

    }

    /**
     * Reads preferences only while the cached name is null, so a name that was never stored is
     * looked up again on every call.
     */
    public static String getUserDisplayName(Context c) {

        if(User.userDisplayName == null) {

            SharedPreferences settings;

            settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);
            User.userDisplayName = settings.getString("user_display_name", null);

        }

        return User.userDisplayName;

    }

    public static void setImageUrl(Context c, String imageUrl) {

        User.imageUrl = imageUrl;

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("image_url", User.imageUrl);
        editor.commit();

    }

    public static String getImageUrl(Context c) {

        if(User.imageUrl == null) {

            SharedPreferences settings;

            settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);
            User.imageUrl = settings.getString("image_url", null);

        }

        return User.imageUrl;

    }

    public static void setUserLocation(Context c, String location) {

        User.userLocation = location;

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_location", User.userLocation);
        editor.commit();

    }

    public static String getUserLocation(Context c) {

        if(User.userLocation == null) {

            SharedPreferences settings;

            settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);
            User.userLocation = settings.getString("user_location", null);

        }

        return User.userLocation;

    }

    /**
     * Stores the name and id in one commit, but getSupportingTeam and getSupportingTeamId cache
     * them separately, each on its own unset check.
     */
    public static void setSupportingTeam(Context c, int teamId, String team) {

        User.supportingTeam = team;
        User.supportingTeamId = teamId;

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("supporting_team", User.supportingTeam);
        editor.putInt("supporting_team_id", teamId);
        editor.commit();

    }

    public static String getSupportingTeam(Context c) {

        if(User.supportingTeam == null) {

            SharedPreferences settings;

            settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);
            User.supportingTeam = settings.getString("supporting_team", null);

        }

        return User.supportingTeam;

    }

    /**
     * A stored id of 0 cannot be told apart from an absent key; both return 0.
     */
    public static int getSupportingTeamId(Context c) {

        if(User.supportingTeamId == 0) {

            SharedPreferences settings;

            settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);
            User.supportingTeamId = settings.getInt("supporting_team_id", 0);

        }

        return User.supportingTeamId;

    }

    /**
     * A null username triggers a reload of every credential field, not just this one.
     */
    public static String getUsername(Context c) {
        if(User.username == null) {
            getUserDetails(c);
        }
        return User.username;
    }

    public static String getApiKey(Context c) {
        if(User.apiKey == null) {
            getUserDetails(c);
        }
        return User.apiKey;
    }

    /**
     * Reloads only when the username is missing, not when userId is 0. With a cached username, the
     * cached id is returned even if it is 0.
     */
    public static int getUserId(Context c) {
        if(User.username == null) {
            getUserDetails(c);
        }
        return User.userId;
    }

    /**
     * Uses the same username check, so a userdatas id of 0 is returned as it is once a username is
     * cached.
     */
    public static int getUserdatasId(Context c) {
        if(User.username == null) {
            getUserDetails(c);
        }
        return User.userdatasId;
    }

    /**
     * Persists under "userdatas_id"; getUserDetails reads this key back and logout removes it.
     */
    public static void setUserdatasId(Context c, int userdatasId) {

        User.userdatasId = userdatasId;

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("userdatas_id", userdatasId);
        editor.commit();


    }

    /**
     * storeUserData removes the password key. After a normal login this returns null and reloads
     * every credential field on each call.
     */
    public static String getPassword(Context c) {
        if(User.password == null) {
            getUserDetails(c);
        }
        return User.password;
    }

    /**
     * Overwrites the username, password, api key, user id and userdatas id from preferences, with
     * null or 0 for absent keys. Returns true only when both the username and the api key are
     * stored; a username with no api key gives false.
     */
    public static boolean getUserDetails(Context c) {

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        User.username = settings.getString("username", null);
        User.password = settings.getString("password", null);
        User.apiKey = settings.getString("api_key", null);
        User.userId = settings.getInt("user_id", 0);
        User.userdatasId = settings.getInt("userdatas_id", 0);

        return !(User.username == null || User.apiKey == null);
    }

    /**
     * Removes every key this class writes and commits before the Facebook sign-out.
     */
    public static void logout(Context c) {

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("api_key");
        editor.remove("user_id");
        editor.remove("userdatas_id");
        editor.remove("has_seen_tutorial");
        editor.remove("user_display_name");
        editor.remove("supporting_team");
        editor.remove("supporting_team_id");
        editor.remove("user_location");
        editor.remove("image_url");

        editor.commit();

        // Resets the statics after the Facebook sign-out, so later lazy getters reload from the
        // now-empty preferences and get null or 0.
        LoginManager.getInstance().logOut();

        User.username = null;
        User.password = null;
        User.apiKey = null;
        User.userId = 0;
        User.userdatasId = 0;
        User.userDisplayName = null;
        User.imageUrl = null;
        User.userLocation = null;
        User.supportingTeam = null;
        User.supportingTeamId = 0;
        User.hasSeenTutorial = false;

    }

    public static void setHasSeenTutorial(Context c, boolean seenTutorial) {

        User.hasSeenTutorial = seenTutorial;

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("has_seen_tutorial", User.hasSeenTutorial);
        editor.commit();

    }

    /**
     * Unlike the other getters, this always rereads preferences, defaulting to false when the key
     * is absent.
     */
    public static boolean getHasSeenTutorial(Context c) {

        SharedPreferences settings;

        settings = c.getSharedPreferences("TeamFirst", Context.MODE_PRIVATE);
        User.hasSeenTutorial = settings.getBoolean("has_seen_tutorial", false);

        return User.hasSeenTutorial;

    }

}
