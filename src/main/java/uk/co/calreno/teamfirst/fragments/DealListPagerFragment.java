/*
 * Shows a ViewPager with one tab per deal or discount category. On view creation it fetches the
 * category list: deals for the current cityId, or discounts, which ignore the city. It parses the
 * response into DealCategories and refreshes the adapter. The adapter builds a ListFragment for
 * each category from the type, the category id and cityId. setCityId lets the host change the city
 * and optionally reload.
 */
package uk.co.calreno.teamfirst.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.DealCategories;

public class DealListPagerFragment extends Fragment
{
	/**
	 * Argument key and type values are shared with ListFragment, which reads the same key from its
	 * own arguments.
	 */
	public static final String ARG_TYPE = "arg_type";
	public static final int TYPE_DEALS = 0;
	public static final int TYPE_DISCOUNTS = 1;

	private int viewType;
	/**
	 * Stays 0 until setCityId is called, and the fetch in onCreateView uses whatever value is set
	 * by then.
	 */
	private int cityId;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private ArrayList<DealCategories> listItems;

	public static DealListPagerFragment newInstance(int type)
	{
		DealListPagerFragment frag = new DealListPagerFragment();

		Bundle b = new Bundle();
		b.putInt(ARG_TYPE, type);
		frag.setArguments(b);
		return frag;
	}

	public static DealListPagerFragment newInstance()
	{
		return new DealListPagerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fields such as cityId and the loaded categories survive a configuration change. The
		// view, adapter and fetch are still redone in onCreateView.
		setRetainInstance(true);
		// newInstance() sets no arguments, and gives the deals pager.
		if (getArguments() != null)
			viewType = getArguments().getInt(ARG_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout's root must itself be a ViewPager, or this cast throws.
		mViewPager = (ViewPager) inflater.inflate(R.layout.fragment_viewpager, container, false);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		if (mSectionsPagerAdapter != null)
			mViewPager.setAdapter(mSectionsPagerAdapter);
		getItems();
		return mViewPager;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void getItems()
	{
		// With cityId 4 the deals URL is "deals/categories/list/4". Discounts use a fixed URL with
		// no city.
		String url = "deals/categories/list/" + cityId;

		if (viewType == TYPE_DISCOUNTS) url = "discounts/categories/list";

		Log.d("TeamFirst", "Getting URL: " + url);

		RequestParams params = new RequestParams();

		RestClient.get(getActivity(), url, params, new CreateaResponseHandler(getActivity())
		{
			@Override
			public void onSuccess(JSONObject jsonObject)
			{
				super.onSuccess(jsonObject);

				try
				{
					JSONArray items = jsonObject.getJSONArray("Data");

					// Returns to the first tab before the category list is replaced, but only when
					// there were tabs to move between.
					if (mSectionsPagerAdapter.getCount() > 0) mViewPager.setCurrentItem(0);

					// listItems is replaced only after "Data" has been read. A bad entry further
					// on leaves just the categories before it.
					listItems = new ArrayList<>();

					for (int i = 0, j = items.length(); i < j; i++)
					{
						listItems.add(new DealCategories(items.getJSONObject(i)));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}

				// Also after a parse error, so the categories parsed so far are shown.
				if (mViewPager != null)
					mSectionsPagerAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * With loadItems false the city is only stored, and the next onCreateView fetch uses it.
	 */
	public void setCityId(int cityIdIn, boolean loadItems)
	{
		cityId = cityIdIn;
		if (loadItems)
			getItems();
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter
	{
		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each page is a fresh ListFragment built from the category at that position, so a
			// page's data comes from its arguments.
			return listItems == null ? null : ListFragment.newInstance(viewType,listItems.get(position).id,cityId);
		}

		@Override
		public int getCount()
		{
			return listItems == null ? 0 : listItems.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Tab titles are upper-cased in the device's default locale.
			return listItems == null ? "" : listItems.get(position).name.toUpperCase();
		}

		// Force all pages to be recreated when the data set changes
		@Override
		public int getItemPosition(Object object)
		{
				return POSITION_NONE;
		}

		@Override
		public Parcelable saveState()
		{
			// Returning null means page fragment states are not saved or restored with the pager.
			return null;
		}
	}
}
