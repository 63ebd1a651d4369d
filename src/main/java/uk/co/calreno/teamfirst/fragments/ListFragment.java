/*
 * One page listing either deals or discounts for a category id passed in its arguments. Discounts
 * are fetched as soon as the view exists. Deals need a location, which MainActivity supplies
 * through the listener registered in onAttach, and are fetched only while the page is visible to
 * the user. The URL then includes the city and coordinates. Results replace listItems, and the
 * adapter reads that list directly: a loading row while it is null, a no-results row when it is
 * empty, and item rows otherwise. Taps and menu actions go to the host through
 * OnItemSelectedListener.
 */
package uk.co.calreno.teamfirst.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.MainActivity;
import uk.co.calreno.teamfirst.MapActivity;
import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.ListItem;

/**
 * One page of deals (TYPE_DEALS) or discounts for a category id. Deals also need the device
 * location and the city.
 */
public class ListFragment extends Fragment implements Constants.ClientLocationListener
{
	/**
	 * Keys for newInstance's bundle. The type key is DealListPagerFragment's, so both classes read
	 * the same value.
	 */
	private static final String ARG_ID = "arg_id";
	private static final String ARG_CITY_ID = "arg_city_id";

	private ListView listView;
	private int viewType;
	private int cityId;
	private int id;
	private ArrayList<ListItem> listItems;
	/**
	 * Set from setUserVisibleHint, which the pager calls as pages come into view. It gates the
	 * location-driven deals fetch.
	 */
	private boolean isVisible;
	private Location mLocation;
	private ListAdapter adapter;
	private OnItemSelectedListener listener;

	public static ListFragment newInstance(int type, int id, int cityId)
	{
		ListFragment frag = new ListFragment();

		Bundle b = new Bundle();
		b.putInt(DealListPagerFragment.ARG_TYPE, type);
		b.putInt(ARG_ID, id);
		b.putInt(ARG_CITY_ID, cityId);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		viewType = getArguments().getInt(DealListPagerFragment.ARG_TYPE);
		// The map and drawer menu exist only on deals pages.
		setHasOptionsMenu(viewType == DealListPagerFragment.TYPE_DEALS);
		id = getArguments().getInt(ARG_ID, 0);
		cityId = getArguments().getInt(ARG_CITY_ID, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
		viewType = getArguments().getInt(DealListPagerFragment.ARG_TYPE);
		id = getArguments().getInt(ARG_ID, 0);
		cityId = getArguments().getInt(ARG_CITY_ID, 0);
		adapter = new ListAdapter(getActivity(), R.layout.row_list_item);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Guards the single placeholder row shown when the list is null or empty, so
				// tapping it does nothing.
				if(listItems != null && position < listItems.size())
					listener.onItemSelected(viewType,listItems.get(position));
			}
		});

		// Discounts always load here. Deals load here only if a location has already arrived;
		// otherwise getLocationDeals starts them later.
		if (this.viewType != DealListPagerFragment.TYPE_DEALS || mLocation != null)
			getItems();

		return listView;
	}

	private void getItems()
	{
		String url = "discounts/list/"+String.valueOf(id);
		if(viewType == DealListPagerFragment.TYPE_DEALS) {
			// Without a location the deals URL cannot be built, so nothing is requested.
			if(mLocation == null) return;
			// %f writes six decimals with a dot whatever the device locale, e.g.
			// deals/list/3/1/51.507400/-0.127800.
			url = String.format(Locale.US, "deals/list/%d/%d/%f/%f", id, cityId, mLocation.getLatitude(), mLocation.getLongitude());
		}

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
					// If "Data" is missing, the previous listItems stays. A bad entry midway
					// leaves only the entries parsed before it, and those are shown.
					listItems = new ArrayList<>();
					for (int i = 0, j = items.length(); i < j; i++)
					{
						listItems.add(new ListItem(items.getJSONObject(i)));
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

				// The request can finish before onCreateView has made the adapter, so the refresh
				// is skipped in that case.
				if (adapter != null)
					adapter.notifyDataSetChanged();

			}
		}, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisible = isVisibleToUser;
		// Becoming visible can start the deals fetch that was waiting for visibility.
		getLocationDeals();
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		mLocation = location;
		getLocationDeals();
	}

	/**
	 * All conditions must hold: a location, no list yet, deals type and visibility. Once a list
	 * has been stored, later locations or visibility changes do not reload. A response that never
	 * sets listItems leaves it null, so the next trigger tries again.
	 */
	private void getLocationDeals()
	{
		if((mLocation != null) && (listItems == null) && ((viewType == DealListPagerFragment.TYPE_DEALS)))
			if(isVisible)
				getItems();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		if(viewType == DealListPagerFragment.TYPE_DEALS)
		inflater.inflate(R.menu.menu_deals, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_map:
				// The map needs the user's position, so without one it only shows a toast and
				// still reports the item as handled.
				if(mLocation == null){
					Toast.makeText(getActivity(), "Still waiting for your location...", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent mapIntent = new Intent(getActivity(), MapActivity.class);
				// Extra names the map screen reads: the city plus latitude and longitude as
				// doubles.
				mapIntent.putExtra("arg_city",cityId);
				mapIntent.putExtra("arg_lat",mLocation.getLatitude());
				mapIntent.putExtra("arg_lng",mLocation.getLongitude());
				startActivity(mapIntent);
				break;
			case R.id.action_drawer:
				listener.onShowDrawer();
				break;
			default:
				// Returning false lets other fragments or the activity handle items not listed
				// here.
				return false;
		}

		return true;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropped on detach so the activity is not held, and calls through it must happen while
		// attached.
		listener = null;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host must implement OnItemSelectedListener; otherwise attaching fails with this
			// exception.
			listener = (OnItemSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}

		// The host must be a MainActivity here, or this cast throws. onCreate has not run yet, so
		// the type is read from the arguments.
		if(getArguments().getInt(DealListPagerFragment.ARG_TYPE) == DealListPagerFragment.TYPE_DEALS)
			((MainActivity)activity).setLocationListener(this);
	}

	/**
	 * Implemented by the host activity to receive item taps, with the page's type, and drawer
	 * requests.
	 */
	public interface OnItemSelectedListener
	{
		void onItemSelected(int viewType, ListItem item);

		void onShowDrawer();
	}

	/**
	 * No items are ever added to the ArrayAdapter. Its count and rows come from the fragment's
	 * listItems, so notifyDataSetChanged is what refreshes it.
	 */
	public class ListAdapter extends ArrayAdapter<ArrayList<ListItem>>
	{
		public ListAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public int getItemViewType(int pos)
		{
			return 0;
		}

		// One extra row is shown for the loading or "no results" state
		@Override
		public int getCount()
		{
			// For example, null gives 1 (loading), empty gives 1 (no results), and five items give
			// 5.
			return listItems == null || listItems.size() == 0 ? 1 : listItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			// A null listItems means the fetch has not returned yet, so the spinning loading row
			// is shown (the deals variant for TYPE_DEALS).
			if (listItems == null)
			{
				// Rows are inflated fresh each time and convertView is not reused, so the layouts
				// and the rotation animation start anew on each call.
				v = View.inflate(getContext(), viewType == DealListPagerFragment.TYPE_DEALS ? R.layout.row_loading_deals : R.layout.row_loading, null);
				ImageView logo = (ImageView) v.findViewById(R.id.loading_logo);
				Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
				logo.setAnimation(rotation);
			}
			else if(position >= listItems.size()){
				v = View.inflate(getContext(), R.layout.row_no_results, null);
			}
			else
			{
				v = View.inflate(getContext(), viewType == DealListPagerFragment.TYPE_DEALS ? R.layout.row_list_item_distance : R.layout.row_list_item, null);
				final ListItem item = listItems.get(position);
				if (item != null)
				{
					ImageView image = (ImageView) v.findViewById(R.id.image);
					ImageLoader.getInstance().displayImage(item.image_url, image);
					TextView text_company_name = (TextView) v.findViewById(R.id.text_company_name);
					TextView text_deal_title = (TextView) v.findViewById(R.id.text_deal_title);
					text_company_name.setText(item.company);
					text_deal_title.setText(item.title);
					// Adds underlining to whatever paint flags the title already has.
					text_deal_title.setPaintFlags(text_deal_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

					// Discount rows show the title in the company field and hide the second line.
					if (viewType == DealListPagerFragment.TYPE_DISCOUNTS){
						text_company_name.setText(item.title);
						text_deal_title.setVisibility(View.GONE);
					}else if(viewType == DealListPagerFragment.TYPE_DEALS){
						// Distance is shown with one decimal, so 2.36 becomes "2.4" above "miles
						// away" on a second line.
						DecimalFormat df = new DecimalFormat("0.0");
						TextView text_miles_away = (TextView)v.findViewById(R.id.text_miles_away);
						text_miles_away.setText(df.format(item.distance) + "\nmiles away");
					}
				}
			}
			return v;
		}
	}
}
