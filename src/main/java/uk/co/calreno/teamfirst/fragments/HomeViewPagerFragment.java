package uk.co.calreno.teamfirst.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.my_team_fragments.FragmentLeague;

/**
 * My Team's league tab: the national and the university tables, one page each.
 */
public class HomeViewPagerFragment extends Fragment {

    public static HomeViewPagerFragment newInstance() {
        return new HomeViewPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_home_viewpager, container, false);
        pager.setAdapter(new LeaguePagerAdapter(getChildFragmentManager()));
        return pager;
    }

    public class LeaguePagerAdapter extends FragmentStatePagerAdapter {

        public LeaguePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentLeague.newInstance(position == 0 ? FragmentLeague.TYPE_NATIONAL : FragmentLeague.TYPE_UNI);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "NATIONAL" : "UNIVERSITY";
        }
    }
}
