/*
 * Hosts a three-tab team screen built with AndroidAnnotations. The generated MyTeamFragment_
 * subclass inflates fragment_team, injects the @ViewById buttons, binds the @Click handlers and
 * calls showFirstTab once the views exist. Each tab click resets every icon to its off state,
 * lights the chosen one and swaps a new child fragment into fragment_placeholder. User details
 * arrive through onDataUpdated and are cached, so tabs and the stats screen get the latest copy
 * when they are created.
 */
package uk.co.calreno.teamfirst.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.Views.RoundImageView;
import uk.co.calreno.teamfirst.lib.OnUserDetailsFetched;
import uk.co.calreno.teamfirst.models.UserDetails;
import uk.co.calreno.teamfirst.my_team_fragments.FragmentShare;
import uk.co.calreno.teamfirst.my_team_fragments.FragmentTargets;

@EFragment(R.layout.fragment_team)
public class MyTeamFragment extends Fragment implements OnUserDetailsFetched{
	
	@ViewById
	ImageButton btn_league;
	@ViewById
	ImageButton btn_raised;
	@ViewById
	ImageButton btn_squad_up;
	
	@ViewById
	RoundImageView profile_pic;
	
	/**
	 * Holds the latest details from onDataUpdated and stays null until the first callback, so a
	 * tab built before that receives null.
	 */
	private UserDetails userDetails;
	
	/**
	 * Kept only for the raised tab, so that onDataUpdated can forward new data to it.
	 */
	private FragmentTargets fragmentTargets;
	
	@Click(R.id.btn_raised)
	void tabRaisedClick(){
		showTab(R.id.btn_raised);
	}
	@Click(R.id.btn_league)
	void tabLeagueClick(){
		showTab(R.id.btn_league);
	}
	@Click(R.id.btn_squad_up)
	void tabMyStatsClick(){
		showTab(R.id.btn_squad_up);
	}
	/**
	 * Runs after injection, so the button fields are set before showTab resets their icons.
	 */
	@AfterViews
	void showFirstTab(){
		showTab(R.id.btn_raised);
	}
	
	/**
	 * Each call builds a new child fragment instead of reusing one, so a tab keeps no state
	 * between switches.
	 */
	private void showTab(int tabToShow){
		
		// Clearing all three icons first leaves just the chosen tab showing its "on" drawable
		// after the branch below.
		resetTabs();
		
		Fragment frag = null;

		if(tabToShow == R.id.btn_raised){
			fragmentTargets = FragmentTargets.newInstance(userDetails);
			frag = fragmentTargets;
			btn_raised.setImageDrawable(getResources().getDrawable(R.drawable.icon_raised_on));
		}
		else if(tabToShow == R.id.btn_league){
			frag = HomeViewPagerFragment.newInstance();
			btn_league.setImageDrawable(getResources().getDrawable(R.drawable.icon_league_on));
		}
		else if(tabToShow == R.id.btn_squad_up){
			frag = FragmentShare.newInstance();
			btn_squad_up.setImageDrawable(getResources().getDrawable(R.drawable.icon_squad_on));
		}
		
		// No addToBackStack here, so each tab replaces the last one and the back button does not
		// step through tabs.
		getChildFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
			.replace(R.id.fragment_placeholder, frag)
			.commit();
	}
	
	private void resetTabs(){
		
		btn_league.setImageDrawable(getResources().getDrawable(R.drawable.icon_league));
		btn_raised.setImageDrawable(getResources().getDrawable(R.drawable.icon_raised));
		btn_squad_up.setImageDrawable(getResources().getDrawable(R.drawable.icon_squad));
	}
	
	public static MyTeamFragment newInstance(){
		// Returns the generated subclass, because a plain MyTeamFragment would skip view injection
		// and click binding.
		return new MyTeamFragment_();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}

	@Override
	public void onDataUpdated(UserDetails details) {
		userDetails = details;
				
		// Only the raised tab gets the update at once; the other tabs read userDetails the next
		// time they are created.
		if(fragmentTargets != null){
			fragmentTargets.onDataUpdated(userDetails);
		}
	}
	
	/**
	 * Pushes the stats screen under the back-stack name "my_stats", so the stats screen's back
	 * button pops it and brings back the tab that was showing.
	 */
	public void onMyStatsClicked(){
		getChildFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
			.replace(R.id.fragment_placeholder, MyStatsFragment.newInstance(userDetails))
			.addToBackStack("my_stats")
			.commit();
	}
}
