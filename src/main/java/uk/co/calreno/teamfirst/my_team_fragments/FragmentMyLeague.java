/*
 * Shows a list of team members with their earnings in a table with alternating row backgrounds.
 * onCreateView attaches an adapter that reads the fragment's leagueItems list directly instead of
 * ArrayAdapter's own storage. When that list is null or empty a single no-results row is drawn.
 * Otherwise each member gets a row with its one-based position, its name and its formatted total
 * earned.
 */
package uk.co.calreno.teamfirst.my_team_fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.models.ListItem;
import uk.co.calreno.teamfirst.models.MyTeamMember;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentMyLeague extends Fragment {

    private LeagueAdapter leagueAdapter;
    private ListView list_league;
    /**
     * Read by the adapter on every getCount and getView call, where null and empty are treated
     * alike.
     */
    private ArrayList<MyTeamMember> leagueItems;

    public static FragmentMyLeague newInstance() {
        return new FragmentMyLeague();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fragment_my_league, container, false);

        list_league = (ListView) view.findViewById(R.id.list_league);

        // Only the context matters here, because getView inflates row_my_league itself rather than
        // the layout given.
        leagueAdapter = new LeagueAdapter(getActivity(), R.layout.row_team_league);
        list_league.setAdapter(leagueAdapter);

        return view;
    }

    public class LeagueAdapter extends ArrayAdapter<ArrayList<ListItem>> {
        public LeagueAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getViewTypeCount() {
            // Every row, including the no-results placeholder, shares one view type.
            return 1;
        }

        @Override
        public int getItemViewType(int pos) {

            return 0;
        }

        @Override
        public int getCount() {
            // Example: a null or empty list gives 1 (the no-results row), and 8 members give 8.
            if (leagueItems == null || leagueItems.size() == 0)
                return 1;
            else
                return leagueItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (leagueItems == null || position >= leagueItems.size()) {

                view = View.inflate(getContext(), R.layout.row_no_results, null);
            } else {

                view = View.inflate(getContext(), R.layout.row_my_league, null);

                // Rows alternate backgrounds: even positions (the first, third and so on) are
                // transparent, and odd positions are grey.
                if (position % 2 == 0) {
                    view.setBackgroundColor(getResources().getColor(R.color.transparent));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.table_head_grey));
                }

                MyTeamMember item = leagueItems.get(position);

                // A null entry still takes a row with its background colour, but its text views
                // stay as the layout defines them.
                if (item != null) {

                    TextView team_name = (TextView) view.findViewById(R.id.team_name);
                    team_name.setText(item.name);

                    TextView team_pos = (TextView) view.findViewById(R.id.team_pos);
                    // The rank shown is the list index plus one, so the order of leagueItems
                    // decides the ranks.
                    team_pos.setText(String.valueOf(position + 1));

                    TextView team_supporters = (TextView) view.findViewById(R.id.team_supporters);
                    team_supporters.setText(Constants.formatMoney(item.total_earned));

                }
            }


            return view;
        }
    }


}
