/*
 * Shows the user's progress towards a points target: current and remaining points, money raised, a
 * yearly estimate, team size and a TargetView filled in proportion to the points built.
 * newInstance stores the UserDetails in the arguments. onCreateView binds the views, takes the
 * details from the arguments if none are held yet, and fills the views through onDataUpdated,
 * which can also be called later with fresh details. The my stats button forwards clicks to the
 * hosting activity, which onAttach requires to implement OnTargetsListener.
 */
package uk.co.calreno.teamfirst.my_team_fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.Views.FontTextView;
import uk.co.calreno.teamfirst.Views.TargetView;
import uk.co.calreno.teamfirst.models.UserDetails;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentTargets#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentTargets extends Fragment {
    private Button btn_my_stats;
    /**
     * Set to the hosting activity in onAttach and cleared in onDetach.
     */
    private OnTargetsListener listener;

    private FontTextView txt_current_points;
    private TextView txt_points_remaining;
    private TextView txt_total_raised;
    private TextView txt_year_estimate;
    private TextView txt_team_count;
    private TargetView target_view;


    private static final String ARG_DETAILS = "arg_details";
    /**
     * Once set by onDataUpdated, these details take priority over the arguments when the view is
     * rebuilt.
     */
    private UserDetails userDetails;


    public FragmentTargets() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment FragmentTargets.
     */
    public static FragmentTargets newInstance(UserDetails details) {
        FragmentTargets fragment = new FragmentTargets();

        // With null details no arguments are set, so a new fragment shows its layout unfilled
        // until onDataUpdated is called.
        if (details != null) {
            Bundle args = new Bundle();
            // The details go into the bundle as a Serializable, so they are kept when the system
            // recreates the fragment.
            args.putSerializable(ARG_DETAILS, details);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_fragment_targets, container, false);


            btn_my_stats = (Button) view.findViewById(R.id.btn_my_stats);
            btn_my_stats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMyStatsClick();
                }
            });


            txt_current_points = (FontTextView) view.findViewById(R.id.txt_current_points);
            txt_points_remaining = (TextView) view.findViewById(R.id.txt_points_remaining);
            txt_total_raised = (TextView) view.findViewById(R.id.txt_total_raised);
            txt_year_estimate = (TextView) view.findViewById(R.id.txt_year_estimate);
            txt_team_count = (TextView) view.findViewById(R.id.txt_team_count);
            target_view = (TargetView) view.findViewById(R.id.target_view);


        Bundle args = getArguments();

        // The arguments are read only when no details are held, so details given to onDataUpdated
        // are not replaced by the older ones from newInstance.
        if (userDetails == null && args != null && args.containsKey(ARG_DETAILS)) {
            userDetails = (UserDetails) args.getSerializable(ARG_DETAILS);
        }
        if (userDetails != null) {
            // The text views were bound just above, which onDataUpdated requires. Details kept
            // from an update refill a recreated view (back from my stats).
            onDataUpdated(userDetails);
        }

        return view;
    }

    /**
     * Must run only after onCreateView has bound the views, because every text view and
     * target_view is used without a null check.
     */
    public void onDataUpdated(UserDetails details) {
        userDetails = details;

        // Money values use the default locale's currency format, while points and counts are shown
        // as plain numbers.
        NumberFormat format = NumberFormat.getCurrencyInstance();

        txt_current_points.setText(String.valueOf(details.points_building));
        txt_points_remaining.setText(String.valueOf(details.points_needed));
        txt_total_raised.setText(format.format(details.total_raised));
        txt_year_estimate.setText(format.format(details.year_estimate));
        txt_team_count.setText(String.valueOf(details.team_members_count));

        // Example: 30 points built and 70 needed give a target of 100 and a clipping of 30.
        // Multiplying by 100f first keeps the result a float, and a zero target gives 0 instead of
        // a float division by zero.
        int target = details.points_building + details.points_needed;
        target_view.setClipping(target == 0 ? 0 : details.points_building * 100f / target);
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity after it detaches.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time with a message naming the activity, not on the first
            // button click.
            listener = (OnTargetsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Implemented by the hosting activity to react to the my stats button.
     */
    public interface OnTargetsListener {

        public void onMyStatsClick();
    }

}
