/*
 * Builds the profile side of the drawer. It inflates the profile layout, gives the four text
 * buttons a font from assets, and turns each tap into a call on the host activity, which onAttach
 * requires to implement LeftNavigationDrawerCallbacks. An edit toggle swaps the name block for a
 * camera overlay, and only while it is on does a tap on the round photo ask the host to change the
 * image. The host pushes data in through onUserDetails and imageUpdated, which write into the
 * views and so need onCreateView to have run first.
 */
package uk.co.calreno.teamfirst.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.TutorialActivity;
import uk.co.calreno.teamfirst.Views.RoundImageView;
import uk.co.calreno.teamfirst.models.UserDetails;

public class NavigationDrawerFragmentLeft extends Fragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; every click handler except the
     * tutorial button calls through it.
     */
    private LeftNavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    private Button btn_how_it_works, btn_settings, btn_about, btn_support;
    /**
     * The two views setEditMode shows one at a time: the name block outside edit mode, the camera
     * overlay inside it.
     */
    private View image_camera, view_display_name;
    private TextView text_name, text_location, text_supporting;
    private ImageButton btn_register_team, btn_edit;
    private RoundImageView button_change_image;
    /**
     * Last file handed to imageUpdated, kept alongside the preview shown in button_change_image.
     */
    private File chosenFile;

    public NavigationDrawerFragmentLeft() {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View navDrawer = inflater.inflate(
                R.layout.fragment_navigation_drawer_left_profile,
                container, false);

        btn_how_it_works = (Button) navDrawer.findViewById(R.id.btn_how_it_works);
        btn_settings = (Button) navDrawer.findViewById(R.id.btn_settings);
        btn_about = (Button) navDrawer.findViewById(R.id.btn_about);
        btn_support = (Button) navDrawer.findViewById(R.id.btn_support);
        btn_register_team = (ImageButton) navDrawer.findViewById(R.id.btn_register_team);
        btn_edit = (ImageButton) navDrawer.findViewById(R.id.button_edit);
        view_display_name = navDrawer.findViewById(R.id.view_display_name);
        image_camera = navDrawer.findViewById(R.id.image_camera);
        button_change_image = (RoundImageView) navDrawer.findViewById(R.id.button_change_image);
        text_name = (TextView) navDrawer.findViewById(R.id.text_name);
        text_location = (TextView) navDrawer.findViewById(R.id.text_location);
        text_supporting = (TextView) navDrawer.findViewById(R.id.text_supporting);

        // The font is read from the assets each time the view is created and applied to the four
        // text buttons only, not to the name, location or supporting text.
        Typeface gtWalsheimBlack = Typeface.createFromAsset(getActivity().getAssets(), "GTWalsheim-Black.ttf");
        btn_how_it_works.setTypeface(gtWalsheimBlack);
        btn_settings.setTypeface(gtWalsheimBlack);
        btn_about.setTypeface(gtWalsheimBlack);
        btn_support.setTypeface(gtWalsheimBlack);

        btn_how_it_works.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tutorial directly from the fragment rather than through the host
                // callbacks.
                startActivity(new Intent(getActivity(), TutorialActivity.class));
            }
        });

        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onShowProfile();
            }
        });

        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onAboutUs();
            }
        });

        btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onSupport();
            }
        });

        btn_register_team.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onRegisterTeam();
            }
        });

        text_supporting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onChangeTeams();
            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the field first and then applies it, so the field and the visible views
                // stay in step; two taps return to the starting state.
                editMode = !editMode;
                setEditMode(editMode);
            }
        });

        button_change_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Outside edit mode the photo tap does nothing, so changing the image takes a tap
                // on the edit button first.
                if (editMode) {
                    mCallbacks.onChangeImage();
                }
            }
        });

        // Every newly created view starts with the name shown and the camera overlay hidden, and
        // the editMode field matches it.
        editMode = false;
        setEditMode(editMode);

        return navDrawer;
    }

    /**
     * Whether edit mode is on; reset to false by every onCreateView and read by the photo click
     * handler.
     */
    private boolean editMode = false;

    /**
     * Only changes visibility. The parameter shadows the field, so callers keep the field updated
     * themselves. For example, true hides view_display_name and shows image_camera, and false does
     * the reverse.
     */
    private void setEditMode(boolean editMode) {

        if (editMode) {
            view_display_name.setVisibility(View.GONE);
            image_camera.setVisibility(View.VISIBLE);
        } else {
            image_camera.setVisibility(View.GONE);
            view_display_name.setVisibility(View.VISIBLE);
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {

        // Stores the host's DrawerLayout and sets the shadow for the drawer at the start edge.
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement LeftNavigationDrawerCallbacks fails here at attach
            // time with a ClassCastException carrying a clearer message, instead of failing later
            // on a click.
            mCallbacks = (LeftNavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so this fragment does not hold the detached activity.
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public static interface LeftNavigationDrawerCallbacks {
        void onShowProfile();

        void onAboutUs();

        void onSupport();

        void onRegisterTeam();

        void onChangeTeams();

        void onChangeImage();
    }

    public void onUserDetails(UserDetails details) {
        text_name.setText(details.name);
        text_location.setText(details.city_name);
        text_supporting.setText("I'm supporting " + details.team_name);

        if (details.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(details.getImageUrl(), button_change_image);
        }
    }

    /**
     * Shows the chosen local file in the round photo at once through a file URI, without going
     * through the image loader.
     */
    public void imageUpdated(File chosenFile) {
        this.chosenFile = chosenFile;
        button_change_image.setImageURI(Uri.fromFile(chosenFile));
    }
}
