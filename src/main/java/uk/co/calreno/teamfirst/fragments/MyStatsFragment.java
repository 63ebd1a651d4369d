/*
 * Shows one user's stats screen. newInstance packs a UserDetails into the argument bundle,
 * onCreate reads it back into user_details, and onCreateView inflates the layout, fills each text
 * view from that object and loads the profile image. The back button pops the back stack of the
 * fragment manager holding this fragment, so it returns to whatever this screen replaced when it
 * was added with addToBackStack.
 */
package uk.co.calreno.teamfirst.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.Views.RoundImageView;
import uk.co.calreno.teamfirst.models.UserDetails;

public class MyStatsFragment extends Fragment{
	
	/**
	 * Bundle key under which newInstance stores the serialized details and onCreate reads them
	 * back.
	 */
	private static final String ARG_DETAILS = "arg_details";
	
	private UserDetails user_details;
	
	private ImageButton btn_back;
	
	private RoundImageView button_change_image;
	
	private TextView txt_name;
	private TextView txt_team;
	private TextView txt_favourite_deal;
	private TextView text_position;
	private TextView txt_favourite_discount;
	
	private TextView txt_redeems_month;
	
	private TextView txt_redeems_best;
	
	/**
	 * Passing the details as arguments rather than through a setter lets them survive the
	 * framework re-creating the fragment, because the argument bundle is kept and handed back.
	 */
	public static MyStatsFragment newInstance(UserDetails details){
		MyStatsFragment frag = new MyStatsFragment();
		
		Bundle args = new Bundle();
		args.putSerializable(ARG_DETAILS, details);
		
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreateView reads user_details with no null check, so it depends on the arguments that
		// newInstance sets.
		if(getArguments() != null){
			user_details = (UserDetails) getArguments().getSerializable(ARG_DETAILS);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_stats, container, false);
		
		btn_back = (ImageButton) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pops the latest back-stack entry, such as the "my_stats" transaction added by
				// MyTeamFragment.onMyStatsClicked, which restores the previous child fragment.
				getFragmentManager().popBackStack();
			}
		});
		
		button_change_image = (RoundImageView) v.findViewById(R.id.button_change_image);
		txt_name = (TextView) v.findViewById(R.id.txt_name);
		txt_team = (TextView) v.findViewById(R.id.txt_team);
		txt_favourite_deal = (TextView) v.findViewById(R.id.txt_favourite_deal);
		text_position = (TextView) v.findViewById(R.id.text_position);
		txt_favourite_discount = (TextView) v.findViewById(R.id.txt_favourite_discount);
		txt_redeems_month = (TextView) v.findViewById(R.id.txt_redeems_month);
		txt_redeems_best = (TextView) v.findViewById(R.id.txt_redeems_best);
		
		txt_name.setText(user_details.name);
		txt_team.setText(user_details.team_name);
		txt_favourite_deal.setText(user_details.favourite_deal);
		txt_favourite_discount.setText(user_details.favourite_discount);
		// The rank gets a hash prefix, so a ranking of 3 displays as "#3".
		text_position.setText("#"+String.valueOf(user_details.ranking));
		// Counts go through String.valueOf so that setText receives text and not a bare number,
		// which setText would treat as a string resource id.
		txt_redeems_month.setText(String.valueOf(user_details.current_month));
		txt_redeems_best.setText(String.valueOf(user_details.best_month));
		
		// The image loads only for a non-null, non-empty URL; otherwise the view keeps what the
		// layout gives it.
		if(user_details.image_url != null && user_details.image_url.length() > 0){
			ImageLoader.getInstance().displayImage(user_details.image_url, button_change_image);
		}
		
		return v;
	}
}
