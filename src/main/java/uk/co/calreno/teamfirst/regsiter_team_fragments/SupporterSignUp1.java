/*
 * Builds the supporter sign-up screen: after its views bind, it hides the top and bottom sections
 * when opened for a team change, then loads from the server a list of universities, each carrying
 * its teams. The university button opens a searchable dialog that filters items out of allItems by
 * name prefix. Choosing a university fills teamItems and allTeamItems, which the team button's
 * dialog then filters the same way. Chosen teams, the sign-up form values and the create-team
 * request reach the hosting activity through the OnTeamFragmentAction listener, which is set in
 * onAttach and cleared in onDetach.
 */
package uk.co.calreno.teamfirst.regsiter_team_fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.MGDialog;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.Team;
import uk.co.calreno.teamfirst.models.University;

@EFragment(R.layout.fragment_regsiter_supporter_1)
public class SupporterSignUp1 extends Fragment {

    /**
     * Argument value that makes afterViews hide top_view and bottom_view; any other value, or no
     * arguments at all, leaves both shown.
     */
    public static final int TYPE_CHANGE_TEAM = 1;
    private static final String ARG_TYPE = "type";

/**
 * Returns a new instance of this fragment for the given type.
 */

    public static SupporterSignUp1_ getInstance(int type) {
        // AndroidAnnotations binds views and click handlers into the underscore subclass for
        // @EFragment. The type goes into the arguments Bundle so that it is still there when
        // Android recreates the fragment.
        SupporterSignUp1_ fragment = new SupporterSignUp1_();
        Bundle b = new Bundle();
        b.putInt(ARG_TYPE, type);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The hosting activity implements this, since onAttach casts the activity to it. This class
     * calls clickedRegisterTeam, doSignUp and onTeamChosen, passing null to onTeamChosen when a
     * team choice is cleared.
     */
    public interface OnTeamFragmentAction {

        void clickedRegisterTeam();

        void onTeamChosen(Team chosenTeam);

        void doSignUp(String name, String email, String password, String confirm);

        void onRegistrationComplete();

    }

    // Empty until the list loads, so the search dialog can be opened and typed in before then.
    ArrayList<University> allItems = new ArrayList<>();

    /**
     * Filtered view of allItems that the university dialog's adapter reads. The search watcher
     * refills this same list object in place, so the adapter never needs a new list while the
     * dialog is open.
     */
    ArrayList<University> items = new ArrayList<>();

    /**
     * Null until a team is picked, and set back to null when a different university is chosen.
     */
    Team chosenTeam;

    University chosenUniversity;

    /**
     * Filtered copy of the chosen university's teams, shown by the team dialog. It stays null
     * until a university is picked, and is also null for a university with no teams, and showTeam
     * refuses to open while it is null.
     */
    ArrayList<Team> teamItems;

    /**
     * The chosen university's own team list, used as the source each time the team search refills
     * teamItems.
     */
    ArrayList<Team> allTeamItems;

    @ViewById(R.id.btn_choose_university)
    Button btn_choose_university;

    @ViewById(R.id.btn_choose_team)
    Button btn_choose_team;

    @ViewById(R.id.top_view)
    View top_view;

    @ViewById(R.id.bottom_view)
    View bottom_view;

    @ViewById
    EditText edit_name;

    @ViewById
    EditText edit_email;

    @ViewById
    EditText edit_password;

    @ViewById
    EditText edit_confirm_password;

    public SupporterSignUp1() {
    }

    @AfterViews
    void afterViews() {

        Bundle b = getArguments();

        if (b != null) {

            // A missing key reads as -1, which matches no type, so both views stay visible.
            int type = b.getInt(ARG_TYPE, -1);

            if (type == TYPE_CHANGE_TEAM) {

                bottom_view.setVisibility(View.GONE);
                top_view.setVisibility(View.GONE);
            }

        }

        RequestParams params = new RequestParams();

        // The request runs asynchronously, so until onSuccess runs the lists stay empty and the
        // university dialog shows only the no-results row.
        RestClient.get(getActivity(), "universities/list/teams", params, new CreateaResponseHandler(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                try {

                    JSONArray universities = jsonObject.getJSONArray("Data");

                    // Both lists receive the same University objects, so the identity comparison
                    // in the university click handler matches entries from either list.
                    items = new ArrayList<>();
                    allItems = new ArrayList<>();

                    int j = universities.length();

                    for (int i = 0; i < j; ++i) {

                        University university = new University(universities.getJSONObject(i));

                        items.add(university);
                        allItems.add(university);

                    }

                } catch (JSONException e) {
                    // A malformed entry stops the loop; the universities parsed before it stay in
                    // both lists.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject jsonObject) {

                // A null body means no JSON came back, which is reported as a connection problem.
                // Otherwise the first message of the server's Error array is shown, with a generic
                // message if that array cannot be read.
                if (jsonObject == null) {

                    Toast.makeText(getActivity(), "Please make sure you have a working connection and try again", Toast
                            .LENGTH_SHORT).show();

                } else {

                    try {
                        JSONArray errorObject = jsonObject.getJSONArray("Error");
                        Toast.makeText(getActivity(), errorObject.getString(0), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {

                        Toast.makeText(getActivity(), "Unable to get the list of teams", Toast.LENGTH_SHORT).show();

                    }


                }
            }

        });

    }

    @Click(R.id.btn_choose_university)
    void showUniversities() {

        showUniversity();

    }

    @Click(R.id.btn_choose_team)
    void showTeams() {

        showTeam();

    }

    @Click(R.id.btn_create_team)
    void clickRegisterTeam() {

        listener.clickedRegisterTeam();

    }

    @Click(R.id.btn_sign_up)
    void signUp() {

        // No checks are made here; the four strings go to the activity exactly as typed.
        listener.doSignUp(edit_name.getText().toString(), edit_email.getText().toString(),
                edit_password.getText().toString(), edit_confirm_password.getText().toString());

    }




    private void showUniversity() {

        // The adapter and the click handler both read the fragment's items list, so a tapped
        // position indexes the same list the adapter is showing.
        final MGDialog dialog = new MGDialog(getActivity(), R.layout.dialog_search) {

            @Override
            protected void initView(Dialog d, View v) {

                final SearchAdapter adapter = new SearchAdapter(getActivity(), R.layout.row_team_search, SearchAdapter
                        .TYPE_UNI, items);

                final ListView listView = (ListView) v.findViewById(R.id.search_results);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // position indexes the filtered list, so it matches the row the user
                        // tapped, not the position in allItems. The lone no-results row is ignored.
                        if (position >= items.size()) return;

                        // A team picked from another university no longer applies.
                        if (chosenTeam != null && chosenUniversity != items.get(position)) {
                            // Re-picking the same university keeps the chosen team, because the
                            // check compares object identity.
                            chosenTeam = null;
                            btn_choose_team.setText("Choose team");
                            listener.onTeamChosen(null);
                        }

                        chosenUniversity = items.get(position);

                        btn_choose_university.setText(chosenUniversity.name);

                        // filtering works on a copy so the university's own team list stays complete
                        teamItems = chosenUniversity.teams == null ? null : new ArrayList<>(chosenUniversity.teams);
                        // The university's own list is kept as the refill source; only the
                        // teamItems copy is cleared and narrowed.
                        allTeamItems = chosenUniversity.teams;

                        dismiss();
                    }
                });

                final EditText edit_search = (EditText) v.findViewById(R.id.edit_search);

                edit_search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                        // Each keystroke rebuilds the list from allItems, then drops the names
                        // that do not start with the typed text, ignoring case. For example, 'ab'
                        // keeps 'Abbey' but drops 'Cabot'. Empty text leaves the full list.
                        items.clear();
                        items.addAll(allItems);


                        if (edit_search.getText().length() > 0) {

                            Iterator<University> iter = items.iterator();

                            while (iter.hasNext()) {

                                if (!iter.next().name.toLowerCase().startsWith(edit_search.getText().toString()
                                        .toLowerCase())) {

                                    iter.remove();

                                }

                            }

                        }


                        // Makes the list view call getCount and getView again against the changed
                        // list.
                        adapter.notifyDataSetChanged();


                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }

        };

        dialog.show();

    }

    private void showTeam() {

        // teamItems is set only by choosing a university, so the team dialog cannot be opened
        // first.
        if (teamItems == null) {
            Toast.makeText(getActivity(), "Please select a university first", Toast.LENGTH_SHORT).show();
            return;
        }

        final MGDialog dialog = new MGDialog(getActivity(), R.layout.dialog_search) {

            @Override
            protected void initView(Dialog d, View v) {

                final SearchAdapter adapter = new SearchAdapter(getActivity(), R.layout.row_team_search, SearchAdapter
                        .TYPE_TEAM, teamItems);

                final ListView listView = (ListView) v.findViewById(R.id.search_results);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Indexes the filtered teamItems, matching the visible row. The lone
                        // no-results row is ignored.
                        if (position >= teamItems.size()) return;

                        chosenTeam = teamItems.get(position);
                        btn_choose_team.setText(chosenTeam.team_group_name);

                        // The activity is told of every pick, including picking the same team
                        // again.
                        listener.onTeamChosen(chosenTeam);

                        dismiss();
                    }
                });

                final EditText edit_search = (EditText) v.findViewById(R.id.edit_search);

                edit_search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                        // Uses the same case-insensitive prefix filter as the university search,
                        // applied to team_group_name and refilled from allTeamItems. It clears the
                        // copy, never the university's own teams list.
                        teamItems.clear();
                        teamItems.addAll(allTeamItems);


                        if (edit_search.getText().length() > 0) {

                            Iterator<Team> iter = teamItems.iterator();

                            while (iter.hasNext()) {

                                if (!iter.next().team_group_name.toLowerCase().startsWith(edit_search.getText()
                                        .toString().toLowerCase())) {

                                    iter.remove();

                                }

                            }

                        }


                        adapter.notifyDataSetChanged();


                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }

        };

        dialog.show();


    }

    /**
     * Renders University or Team rows, depending on type, from a list it holds by reference. The
     * super constructor is given no items, so ArrayAdapter's own storage stays empty; getCount and
     * getView are therefore overridden to use the held list.
     */
    public class SearchAdapter extends ArrayAdapter<ArrayList<Team>> {

        public static final int TYPE_UNI = 0;
        public static final int TYPE_TEAM = 1;

        private ArrayList<?> items;

        private int type;

        public SearchAdapter(Context context, int layout, int type, ArrayList<?> items) {
            super(context, layout);

            this.type = type;
            // Held by reference, so when the caller filters its list and calls
            // notifyDataSetChanged, the rows update.
            this.items = items;

        }

        public int getViewTypeCount() {
            return 1;
        }

        public int getItemViewType(int pos) {

            return 0;
        }

        @Override
        public int getCount() {

            // Reports one row for a null or empty list so that the no-results row can appear; for
            // example, 0 items gives 1 and 3 items give 3. The click handlers skip that row by
            // checking the position against the list size.
            return items == null || items.size() == 0 ? 1 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;

            if (items != null && position < items.size()) {

                // A fresh row is inflated on every call; convertView is not reused.
                v = View.inflate(getContext(), R.layout.row_team_search, null);

                TextView team_name;

                // The cast must match the list that was passed in: TYPE_TEAM expects Team objects,
                // and any other type is read as University.
                if (type == TYPE_TEAM) {

                    Team team = (Team) items.get(position);

                    if (team != null) {

                        team_name = (TextView) v.findViewById(R.id.team_name);
                        team_name.setText(team.team_group_name);
                    }
                } else {

                    University university = (University) items.get(position);

                    if (university != null) {

                        team_name = (TextView) v.findViewById(R.id.team_name);
                        team_name.setText(university.name);

                    }
                }

            } else {

                v = View.inflate(getContext(), R.layout.row_no_results, null);

            }

            return v;
        }

    }

    OnTeamFragmentAction listener;


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once it is detached.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host activity does not implement the interface, adding the
            // activity's description to the new exception.
            listener = (OnTeamFragmentAction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
