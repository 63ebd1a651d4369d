/*
 * Shows a drawer list of cities fetched from the server and reports the city the user taps to the
 * host activity, which onAttach requires to implement RightNavigationDrawerCallbacks. viewType
 * picks between the ticket and in-store city endpoints; setType switches it, clears the selection
 * and fetches again. The network callback, setUserDetails, selectItem and the adapter all share
 * the fetched list, the selected city and the user's details. Because of this, the user's city is
 * matched by name whichever of the list and the details arrives first. The selected row is drawn
 * with its own layout, and its position is saved across recreation.
 */
package uk.co.calreno.teamfirst.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.City;
import uk.co.calreno.teamfirst.models.UserDetails;

public class NavigationDrawerFragmentRight extends Fragment {

    /**
     * Shared preference key for whether the user has learned about the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private RightNavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Index into nav_items of the last tapped row; written by selectItem, saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    /**
     * Either TYPE_IN_STORE or TYPE_TICKETS; chooses the endpoint in getItems and is passed back to
     * the host with each selection.
     */
    public int viewType;
    public static final int TYPE_IN_STORE = 0;
    public static final int TYPE_TICKETS = 1;

    public NavigationDrawerFragmentRight() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

    }

    public void setType(int viewTypeIn) {
        this.viewType = viewTypeIn;
        // The old selection belongs to the other list, so it is cleared before refetching. The
        // response sets it again if a city matches the user's city name.
        selectedCity = null;
        getItems();
    }

    private void getItems() {
        // Only TYPE_TICKETS gets the ticket list; TYPE_IN_STORE and any other value use the
        // general list.
        String getUrl = (viewType == TYPE_TICKETS ? "cities/list/tickets" : "cities/list");

        Log.d("TeamFirst", "Getting URL: " + getUrl);

        RequestParams params = new RequestParams();

        // The request is asynchronous, so nav_items and selectedCity change later inside
        // onSuccess, not before getItems returns.
        RestClient.get(getActivity(), getUrl, params, new CreateaResponseHandler(getActivity()) {

            @Override
            public void onSuccess(JSONObject responseObject) {
                super.onSuccess(responseObject);

                try {
                    JSONArray items = responseObject.getJSONArray("Data");

                    // A new list replaces the old one rather than being appended to. The adapter
                    // reads this field directly, so no rows from a previous type remain.
                    nav_items = new ArrayList<City>();

                    int j = items.length();
                    for (int i = 0; i < j; i++) {
                        City city = new City(items.getJSONObject(i));

                        // Matches on city name against the user's city; if several cities share
                        // the name, the last one wins. Without user details, selectedCity is left
                        // as it was.
                        if (userDetails != null && city.name.equals(userDetails.city_name)) {
                            selectedCity = city;
                        }

                        nav_items.add(city);
                    }

                } catch (JSONException e) {
                    // On a parse error nav_items keeps the rows added before the failure, and they
                    // are shown.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    // Thrown by the City constructor and handled like a parse error, keeping the
                    // rows read so far.
                    e.printStackTrace();
                }

                // The adapter is null if the response lands before onCreateView. The rows still
                // appear once the adapter is made, since getCount reads nav_items.
                if (adapter_nav_items != null) {
                    adapter_nav_items.notifyDataSetChanged();
                }

            }
        }, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_navigation_drawer_left, container, false);

        mDrawerListView = (ListView) v.findViewById(R.id.listview);

        // The adapter holds no array of its own: getCount and getView read nav_items and
        // selectedCity, so notifyDataSetChanged is all a data change needs.
        adapter_nav_items = new NavItemAdapter(getActivity(), R.layout.row_nav_item_standard);

        mDrawerListView.setAdapter(adapter_nav_items);

        mDrawerListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectItem(position);
                    }
                });

        // Fetches with the current viewType, which is TYPE_IN_STORE unless setType ran first.
        getItems();

        return v;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {

        // isDrawerOpen asks the layout about the container view found by fragmentId, so setUp
        // needs the activity's layout already set.
        mFragmentContainerView = getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

    }

    private void selectItem(int position) {

        mCurrentSelectedPosition = position;

        // The position comes straight from the list view, so it indexes nav_items in the same
        // order the adapter drew them.
        selectedCity = nav_items.get(mCurrentSelectedPosition);

        adapter_nav_items.notifyDataSetChanged();

        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }

        if (mCallbacks != null) {
            // The host gets the city id, not the list position, together with the current
            // viewType.
            mCallbacks.onNavigationDrawerItemSelected(viewType, selectedCity.id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (RightNavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; the city list itself is fetched again by onCreateView after
        // recreation.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    public static interface RightNavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int viewType, int cityId);
    }

    private City selectedCity;

    private ArrayList<City> nav_items;
    private NavItemAdapter adapter_nav_items;

    private UserDetails userDetails;

    /**
     * If the list has not arrived yet, the details are only stored and the getItems callback does
     * the matching. Otherwise the first city whose name equals the user's city is selected and the
     * rows are redrawn. With no match, the previous selection stays.
     */
    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;

        if (nav_items != null) {

            for (City city : nav_items) {
                if (city.name.equals(userDetails.city_name)) {
                    selectedCity = city;
                    break;
                }
            }

            adapter_nav_items.notifyDataSetChanged();
        }
    }

    private class NavItemAdapter extends ArrayAdapter {

        public NavItemAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Zero rows until the first response arrives.
            return (nav_items == null ? 0 : nav_items.size());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            City rowItem = nav_items.get(position);

            View v;

            // Rows are matched to the selection by id and inflated fresh each time, without
            // reusing convertView, since two row layouts are in use.
            if (selectedCity != null && rowItem.id == selectedCity.id) {
                v = View.inflate(getContext(), R.layout.row_nav_item_selected, null);
            } else {
                v = View.inflate(getContext(), R.layout.row_nav_item_standard, null);
            }

            TextView title = (TextView) v.findViewById(R.id.title);

            title.setText(rowItem.name);

            return v;
        }

    }

}
