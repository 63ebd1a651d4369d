/*
 * Shows standard and special ticket lists for one city as two ViewPager pages, titled by
 * getPageTitle. recreateFragments builds both TicketsFragment instances from cityId when the view
 * is built and whenever setCityId changes the city, and the adapter hands out those stored
 * instances. Since getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
 * drop its pages and call getItem again, which picks up the new fragments. The menu's drawer item
 * is forwarded to the attached activity.
 */
package uk.co.calreno.teamfirst.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import uk.co.calreno.teamfirst.R;

public class ViewPagerFragment extends Fragment {
	
	/**
	 * Set in onAttach and cleared in onDetach; the drawer menu item calls it.
	 */
	private ListFragment.OnItemSelectedListener listener;
	
	/**
     * The {@link android.support.v4.view.PagerAdapter} that provides the
     * standard and special ticket pages.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Built by recreateFragments; getItem returns these same objects instead of creating new ones.
     */
    private TicketsFragment ticketStandardFragment;
    private TicketsFragment ticketSpecialFragment;
    
    /**
     * Stays 0 until setCityId is called, so fragments built before that request city 0.
     */
    private int cityId;
    
    public static ViewPagerFragment newInstance(){
    	return new ViewPagerFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Retained across configuration changes so cityId survives, while onCreateView still
    	// rebuilds both ticket fragments from it.
    	this.setRetainInstance(true);
    	setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewPager mViewPager = (ViewPager) inflater.inflate(
	            R.layout.fragment_viewpager, container, false);

		// New ticket fragments for the current cityId are ready before the adapter can ask for
		// them.
		recreateFragments();
		
		// Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        
        return mViewPager;
	}
	
	private void recreateFragments(){
		ticketStandardFragment = TicketsFragment.newInstance(TicketsFragment.TYPE_TICKETS, cityId);
        ticketSpecialFragment = TicketsFragment.newInstance(TicketsFragment.TYPE_TICKETS_SPECIAL, cityId);
	}
	
	public void setCityId(int cityIdIn){
		cityId = cityIdIn;
		
		// Each list reads its city only from its arguments, so a new city needs new instances.
		recreateFragments();
		
		// Null before the first onCreateView, which builds fragments from the new cityId anyway.
		if(mSectionsPagerAdapter != null){
			mSectionsPagerAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies the action_drawer item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_tickets, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the drawer item, so other items pass on to other handlers.
		boolean return_value = false;
		
		switch(item.getItemId()){
		case R.id.action_drawer:
			listener.onShowDrawer();
			return_value = true;
			break;
			
		default:
			break;
		}
		
		return return_value;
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
            // The cast runs at attach time, so an activity without the interface fails at once.
            this.listener = (ListFragment.OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the standard list and position 1 the special list, matching
            // getPageTitle.
            Fragment fragment = null;
            
            switch(position) {
            case 0:
                fragment = ticketStandardFragment;
                break;
    
            case 1:
                fragment = ticketSpecialFragment;
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Standard and special tickets.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String titleString = null;
            
            switch (position) {
                case 0:
                    titleString = "WEEKLY";
                    break;
                case 1:
                    titleString = "SPECIAL";
                    break;
            }
            return titleString;
        }
        
        // Pages are always rebuilt so a city change shows the new fragments
        @Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
        
        @Override
        public Parcelable saveState() {
        	// Returning null saves no page state, so pages built after a restore start from their
        	// arguments and not from saved fragment state.
        	return null;
        }
    }
}
