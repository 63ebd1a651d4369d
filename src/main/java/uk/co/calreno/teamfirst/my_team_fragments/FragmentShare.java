/*
 * Builds a squad-up invite from the user's team name and hands it to the system share chooser as
 * plain text. The team name comes from the host MainActivity's loaded details when they exist,
 * then from the value stored at sign-up, then a generic phrase, so the fragment only works when
 * hosted by MainActivity.
 */
package uk.co.calreno.teamfirst.my_team_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.calreno.teamfirst.MainActivity;
import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.models.User;
import uk.co.calreno.teamfirst.models.UserDetails;

/**
 * My Team's squad-up tab: an invite to support the user's team, sent with the share chooser.
 */
public class FragmentShare extends Fragment {

    public static FragmentShare newInstance() {
        return new FragmentShare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share, container, false);

        // The details may not have arrived yet; the team stored at sign-up stands in.
        UserDetails userDetails = ((MainActivity) getActivity()).userDetails;
        String team = userDetails != null ? userDetails.team_name : User.getSupportingTeam(getActivity());
        // Both sources can give null (details loaded without a team name, or nothing stored at
        // sign-up), and this fallback keeps the word null out of the invite.
        if (team == null) team = "my team";

        final String invite = "I'm supporting " + team + " on Team First. Get the app, choose " + team
                + " and every deal you redeem raises money for us!";

        ((TextView) view.findViewById(R.id.text_invite)).setText(invite);

        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain and EXTRA_TEXT is the form that text-sharing apps
                // match. Wrapping it in a chooser makes the system list the matching apps rather
                // than going straight to a default one.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, invite);
                startActivity(Intent.createChooser(send, "Share via"));
            }
        });

        return view;
    }
}
