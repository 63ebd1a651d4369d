/*
 * Shows a league table fetched from the server, either the national or the university table,
 * depending on the type passed to newInstance. onCreateView reads that type, takes the user
 * details from the hosting MainActivity, attaches an adapter and starts the request. The response
 * handler parses the Data array into LeagueItem rows, inserts a single divider string and marks
 * one subleader row, then tells the adapter to refresh. The adapter reads the shared leagueItems
 * list directly. While that list is null it shows a spinning loading row, when it is empty a
 * no-results row, and otherwise one row per entry styled by its type.
 */
package uk.co.calreno.teamfirst.my_team_fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.MainActivity;
import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.LeagueItem;
import uk.co.calreno.teamfirst.models.ListItem;
import uk.co.calreno.teamfirst.models.UserDetails;

/**
 * Fragment showing the league table
 */
public class FragmentLeague extends Fragment {

    /**
     * The fragment argument holding the league type (national or university).
     */
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_USER_DETAILS = "arg_user_details";
    /**
     * These values are stored under ARG_TYPE. Any value other than TYPE_UNI fetches the national
     * table.
     */
    public static final int TYPE_NATIONAL = 0;
    public static final int TYPE_UNI = 1;
    /**
     * Read from the hosting MainActivity in onCreateView, and used only for the avatar in the
     * current user's row.
     */
    private UserDetails userDetails;

    /**
     * Returns a new instance of this fragment for the given league type.
     */
    public static FragmentLeague newInstance(int type) {
        FragmentLeague fragment = new FragmentLeague();
        Bundle args = new Bundle();
        // The type travels in the arguments bundle, so it is still there when the system recreates
        // the fragment through its empty constructor.
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private ListView list_league;
    private LeagueAdapter leagueAdapter;
    /**
     * Copied from the arguments in onCreateView. It decides both the request URL and whether the
     * university name column is shown.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_team_league, container, false);

        // Falls back to TYPE_NATIONAL when the key is absent. getArguments() must not be null
        // here, so the fragment has to be built with newInstance.
        type = getArguments().getInt(ARG_TYPE, TYPE_NATIONAL);

        // The cast ties this fragment to MainActivity. The details are read once here and not
        // refreshed later.
        userDetails = ((MainActivity)getActivity()).userDetails;

        list_league = (ListView) view.findViewById(R.id.list_league);

        // The resource id given here does not draw the rows, because getView inflates its own
        // layout for each case.
        leagueAdapter = new LeagueAdapter(getActivity(), R.layout.row_team_league);
        list_league.setAdapter(leagueAdapter);

        // The request is started before the view is returned. While leagueItems is null the
        // adapter shows the loading row.
        getItems();

        return view;
    }

    // Holds LeagueItem rows and String divider markers
    private ArrayList leagueItems;

    /**
     * Posts to the table endpoint for the current type, with empty parameters, and rebuilds
     * leagueItems from the reply.
     */
    private void getItems() {

        String url = "tables/national";

        // Example: type 1 (TYPE_UNI) posts to tables/university, while 0 or any other value keeps
        // tables/national.
        if(type == TYPE_UNI)
            url = "tables/university";

        Log.d("TeamFirst","Getting URL: "+url);

        RequestParams params = new RequestParams();

        RestClient.post(getActivity(), url, params, new CreateaResponseHandler(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The base handler's own success handling runs before the rows are parsed.
                super.onSuccess(jsonObject);

                try {
                    JSONArray items = jsonObject.getJSONArray("Data");

                    // A fresh list replaces the old one, so a repeated call does not append to
                    // earlier rows. From here on leagueItems is non-null, which moves the adapter
                    // off the loading row even if parsing fails.
                    leagueItems = new ArrayList();

                    // Only the first occurrence of each type is marked. A divider string goes
                    // before the first TYPE_AROUNDYOU item, and the first TYPE_SUBLEADER item gets
                    // the gradient type.
                    boolean hasSeenAroundYou = false;
                    boolean hasSeenSubLeader = false;

                    // Example: types LEADER, SUBLEADER, SUBLEADER, AROUNDYOU, YOU, AROUNDYOU give
                    // LEADER, SUBLEADER marked gradient, SUBLEADER, divider, AROUNDYOU, YOU,
                    // AROUNDYOU.
                    for (int i = 0, count = items.length(); i < count; i++) {

                        LeagueItem item = new LeagueItem(items.getJSONObject(i));

                        if(!hasSeenAroundYou && (item.getType() == LeagueItem.TYPE_AROUNDYOU)) {
                            // The divider is added before the item itself, so it sits directly
                            // above the first around-you row.
                            leagueItems.add("Linespacer");
                            hasSeenAroundYou = true;
                        } else if(!hasSeenSubLeader && (item.getType() == LeagueItem.TYPE_SUBLEADER)) {
                            item.type = "subleader_gradient";
                            hasSeenSubLeader = true;
                        }

                        leagueItems.add(item);
                    }

                } catch (JSONException e) {
                    // A parse failure partway through keeps the rows added so far, and they are
                    // shown.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Refreshing makes the list call getCount and getView again, and these now read
                // the new leagueItems.
                if (leagueAdapter != null)
                    leagueAdapter.notifyDataSetChanged();
            }
        }, false);

    }


    /**
     * ArrayAdapter's own storage is never filled. The count, the view types and the rows all come
     * from the enclosing fragment's leagueItems.
     */
    public class LeagueAdapter extends ArrayAdapter<ArrayList<ListItem>> {
        public LeagueAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getViewTypeCount() {
            // Must be greater than every value getItemViewType returns. Item types reach TYPE_YOU
            // (5), and the divider also reports 5, so there are six slots, 0 to 5.
            return 6;
        }

        @Override
        public int getItemViewType(int pos) {
            // Out-of-range positions map to 0. This covers the single placeholder row that
            // getCount reports for an absent or empty list.
            if(leagueItems == null || pos >= leagueItems.size())
                return 0;

            if (leagueItems.get(pos) instanceof String) {
                return 5;
            }

            // getType is used directly as the view type, so it has to stay between 0 and
            // getViewTypeCount() minus one.
            return ((LeagueItem) leagueItems.get(pos)).getType();
        }

        @Override
        public int getCount() {
            // Returns 1 when there is nothing to show, so that a single loading or no-results row
            // is drawn instead of an empty list.
            if (leagueItems == null || leagueItems.size() == 0)
                return 1;
            else
                return leagueItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // There are three cases. A null list has not been filled by the request yet, a
            // position past the end means the list is empty, and anything else is a real entry.
            if (leagueItems == null) {
                view = View.inflate(getContext(), R.layout.row_loading, null);

                ImageView logo = ((ImageView)view.findViewById(R.id.loading_logo));

                Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
                logo.setAnimation(rotation);
            } else if (position >= leagueItems.size()) {
                view = View.inflate(getContext(), R.layout.row_no_results, null);
            }
            else {

                // convertView is never reused. Each call inflates a new layout and overwrites the
                // parameter with it.
                if(leagueItems.get(position) instanceof String) {
                    convertView = View.inflate(getContext(), R.layout.row_divider, null);
                    view = convertView;
                } else {

                    LeagueItem item = (LeagueItem) leagueItems.get(position);

                    // TYPE_YOU is the current user's row. The avatar is loaded only when an image
                    // URL is present, otherwise the layout's default image stays.
                    if (item.getType() == LeagueItem.TYPE_YOU) {
                        convertView = View.inflate(getContext(), R.layout.row_team_league_you, null);

                        if (userDetails != null && userDetails.image_url != null && userDetails.image_url.length() > 0) {
                            ImageView image_you = (ImageView) convertView.findViewById(R.id.image_you);
                            ImageLoader.getInstance().displayImage(userDetails.image_url, image_you);
                        }
                        convertView.findViewById(R.id.grey_line).setVisibility(View.GONE);
                    } else if (item.getType() == LeagueItem.TYPE_LEADER) {
                        convertView = View.inflate(getContext(), R.layout.row_team_league_leader, null);

                    } else if (item.getType() == LeagueItem.TYPE_SUBLEADER || item.getType() == LeagueItem.TYPE_SUBLEADER_GRADIENT) {
                        convertView = View.inflate(getContext(), R.layout.row_team_league, null);

                        convertView.setBackgroundColor(getResources().getColor(R.color.dark_beige));
                        // Both subleader types share the beige background and oval icon. Only the
                        // gradient one shows the grey line.
                        convertView.findViewById(R.id.grey_line).setVisibility((item.getType() == LeagueItem.TYPE_SUBLEADER_GRADIENT)?View.VISIBLE:View.GONE);
                        ((ImageView) convertView.findViewById(R.id.icon_circle)).setImageDrawable(getResources().getDrawable(R.drawable.leage_oval_2));

                    } else if (item.getType() == LeagueItem.TYPE_AROUNDYOU) {
                        convertView = View.inflate(getContext(), R.layout.row_team_league, null);

                        convertView.findViewById(R.id.grey_line).setVisibility(View.GONE);
                    }

                    // The lookups below fill whichever row layout the branch above chose.
                    TextView text_position = (TextView) convertView.findViewById(R.id.text_position);
                    TextView text_uni_name = (TextView) convertView.findViewById(R.id.text_uni_name);
                    TextView text_team_name = (TextView) convertView.findViewById(R.id.text_team_name);
                    TextView text_points = (TextView) convertView.findViewById(R.id.text_points);

                    // The university name is visible only for TYPE_NATIONAL and is hidden in the
                    // university table.
                    text_uni_name.setVisibility((type == TYPE_NATIONAL)?View.VISIBLE:View.GONE);

                    text_uni_name.setText(item.university);
                    text_team_name.setText(item.name);
                    text_points.setText(String.valueOf(item.points));
                    text_position.setText(String.valueOf(item.position));

                    view = convertView;
                }
            }

            return view;
        }
    }

}
