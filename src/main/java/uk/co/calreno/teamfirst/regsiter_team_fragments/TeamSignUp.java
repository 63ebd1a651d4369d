/*
 * Collects a team registration form (name, team name, email and telephone) and passes the four
 * values to the hosting activity when the register button is clicked. The activity is bound as
 * OnRegisterTeamListener in onAttach and released in onDetach.
 */
package uk.co.calreno.teamfirst.regsiter_team_fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import uk.co.calreno.teamfirst.R;

@EFragment(R.layout.fragment_regsiter_team)
public class TeamSignUp extends Fragment {

    public interface OnRegisterTeamListener {

        public void doSignUp(String name, String teamName, String email, String telephone);

    }

    @ViewById
    EditText edit_name;

    @ViewById
    EditText edit_team_name;

    @ViewById
    EditText edit_email;

    @ViewById
    EditText edit_telephone;

    private OnRegisterTeamListener listener;

    public TeamSignUp() {
        // Required empty public constructor
    }

    @Click(R.id.btn_register)
    void signUp() {

        String name = edit_name.getText().toString();
        String teamName = edit_team_name.getText().toString();
        String email = edit_email.getText().toString();
        String telephone = edit_telephone.getText().toString();

        // Values are passed on unchecked, exactly as typed; an empty field arrives as an empty
        // string.
        listener.doSignUp(name, teamName, email, telephone);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity has to implement OnRegisterTeamListener, otherwise attaching
            // throws.
            listener = (OnRegisterTeamListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
