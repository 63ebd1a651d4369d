/*
 * Lists day tickets for one city, either standard or special as set by the type argument.
 * onCreateView attaches a ListAdapter, then getItems calls the matching REST path and rebuilds
 * listItems from the JSON "Data" field before notifying the adapter. Until the response arrives
 * listItems is null and the list shows a single spinning loading row; an empty result shows a
 * single no-results row. Tapping a real row passes the view type and its ListItem to the attached
 * activity.
 */
package uk.co.calreno.teamfirst.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.DayTicket;
import uk.co.calreno.teamfirst.models.ListItem;

/**
 * A fragment representing a list of tickets.
 * <p />
 * Activities containing this fragment MUST implement the {@link ListFragment.OnItemSelectedListener}
 * interface.
 */
public class TicketsFragment extends Fragment {

	/**
	 * Bundle key for the city id that getItems appends to the request path.
	 */
	private static final String ARG_CITY_ID = "arg_city_id";
	
	/**
	 * Values stored under ARG_TYPE: TYPE_TICKETS groups rows by weekday, and any other type lists
	 * the rows flat.
	 */
	public static final int TYPE_TICKETS = 2;
	public static final int TYPE_TICKETS_SPECIAL = 3;
	
	public static final String ARG_TYPE = "arg_type";

    private ListFragment.OnItemSelectedListener listener;

    /**
     * The fragment's ListView.
     */
    private ListView listView;

    private ListAdapter adapter;
    
    /**
     * Null means still loading. The adapter reads rows from this field through its overridden
     * getCount and getView, not from ArrayAdapter's own storage.
     */
    private ArrayList<ListItem> listItems;
    
    private int viewType;
    
    private int cityId;

    public static TicketsFragment newInstance(int type, int cityId) {
        TicketsFragment frag = new TicketsFragment();
        
        Bundle b = new Bundle();
        b.putInt(ARG_TYPE, type);
        b.putInt(ARG_CITY_ID, cityId);
        frag.setArguments(b);
        
        return frag;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TicketsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(false);
        
        // getArguments() must be non-null here, so the fragment relies on the bundle that
        // newInstance sets.
        viewType  = getArguments().getInt(ARG_TYPE);
        cityId = getArguments().getInt(ARG_CITY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = (ListView)inflater.inflate(R.layout.fragment_list, container, false);
        
        viewType  = getArguments().getInt(ARG_TYPE);

        adapter = new ListAdapter(getActivity(), R.layout.row_list_item);

        // Set the adapter
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The bounds check skips taps on the placeholder row at position 0, which is shown
            	// when listItems is null or empty.
            	if(listItems != null && position < listItems.size()){
            		listener.onItemSelected(viewType, listItems.get(position));
            	}
            }
        });

        getItems();
        
        return listView;
    }
    
    private void getItems(){
    	
    	// Standard is the default and only TYPE_TICKETS_SPECIAL switches the path; for example
    	// city 5 gives "tickets/list/day/special/5".
    	String url = "tickets/list/day/standard/" + cityId;
    	
    	if(viewType == TYPE_TICKETS_SPECIAL){
    		url = "tickets/list/day/special/" + cityId;
    	}
    	
    	Log.d("TeamFirst", "Getting URL: " + url);
    	
    	RequestParams params = new RequestParams();		
		// The handler runs when the request completes, which may be after the view is gone, so it
		// touches the adapter only when one exists.
		RestClient.get(getActivity(), url, params, new CreateaResponseHandler(getActivity()){
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);

				// A new list replaces the old one before parsing, so after a JSON error the rows
				// parsed so far are kept, or the no-results row appears if there are none.
				listItems = new ArrayList<>();
				
				try {
					if(viewType == TYPE_TICKETS){
						JSONObject items = jsonObject.getJSONObject("Data");
						
						String lastDay = null;
						
						// Days are read in this fixed order, so rows come out Monday first
						// whatever key order the JSON object has.
						for(String dayName : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday",
								"saturday", "sunday"}){
							if(items.has(dayName)){
								JSONArray tickets = items.getJSONArray(dayName);
								
								//The first ticket of each day is shown with the day title
								
								for (int i = 0, j = tickets.length(); i < j; i++)
								{
									ListItem item = new ListItem(tickets.getJSONObject(i));
									// For example, monday with two tickets and tuesday with one
									// gives TYPE_DAY, TYPE_NORMAL, TYPE_DAY.
									item.ticketType = ((lastDay != null && lastDay.equals(dayName))) ? ListItem.TYPE_NORMAL : ListItem.TYPE_DAY ; 
									
									listItems.add(item);
									// Set after each ticket, so the next ticket of the same day
									// compares equal and becomes TYPE_NORMAL.
									lastDay = dayName;
								}
							}
						}
					}
					else{
						
						// Here "Data" is a plain array, so every row is TYPE_NORMAL with no day titles.
						JSONArray items = jsonObject.getJSONArray("Data");
						for (int i = 0, j = items.length(); i < j; i++)
						{
							ListItem item = new ListItem(items.getJSONObject(i));
							item.ticketType = ListItem.TYPE_NORMAL;
							
							listItems.add(item);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				// Notifying makes the list call getCount and getView again, which swaps the
				// loading row for the parsed rows.
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}	
		}, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops holding the activity once detached.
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

    
    /**
     * The generic element type goes unused, since each row is built from the enclosing fragment's
     * listItems.
     */
    public class ListAdapter extends ArrayAdapter<ArrayList<DayTicket>>{
    	
    	/**
    	 * Currency format for the device's default locale, used for standard ticket prices.
    	 */
    	private NumberFormat format = NumberFormat.getCurrencyInstance();
    	
    	public ListAdapter(Context context, int textViewResourceId){
    		super(context, textViewResourceId);
    	}
    	
    	//Two row view types
    	 public int getViewTypeCount() {
    	     // Must cover every value getItemViewType returns: 0 for normal and placeholder rows,
    	     // 1 for day-title rows.
    	     return 2;
    	 }

    	 public int getItemViewType(int pos) {
			// Positions past the list, such as the placeholder row, report type 0 so they share
			// the normal-row slot.
			return (
					(listItems != null && pos <= (listItems.size() - 1))? (
							(listItems.get(pos).ticketType == ListItem.TYPE_NORMAL) ? 0 : 1)
						: 0);
    	 }
    	
    	@Override
    	public int getCount() {
    		// An empty or null list still reports one row so the loading or no-results placeholder
    		// can be drawn.
    		return (
    				(listItems != null && listItems.size() != 0) ? listItems.size() : 1);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// convertView is ignored and each call inflates a new row, so a recycled row of
    		// another layout is never reused.
    		View row = null;
    		
    		if(listItems == null){
    			// listItems is null only before the first response arrives, so this is the loading
    			// row.
    			row = View.inflate(getContext(), R.layout.row_loading, null);
    			
    			 ImageView logo = (ImageView) row.findViewById(R.id.loading_logo);
    			 Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
    			 logo.setAnimation(rotation);
    		}
    		else if(position >= listItems.size()){
    			// Reached when listItems is empty and getCount reports its single placeholder row
    			// at position 0.
    			row = View.inflate(getContext(), R.layout.row_no_results, null);
    		}
    		else{   		
    			ListItem listItem = listItems.get(position);
    			
    			if(listItem.ticketType == ListItem.TYPE_NORMAL){
    				row = View.inflate(getContext(), R.layout.row_list_item_ticket, null);
    			}
    			else{
    				// The day layout also holds the ticket views looked up below, so the first
    				// ticket of a day shows under its title.
    				row = View.inflate(getContext(), R.layout.row_list_item_day, null);
    				TextView title_day = (TextView) row.findViewById(R.id.title_day);
    				title_day.setText(listItem.day);
    			}
    		
	    		if(listItem != null){
	    			TextView text_company_name = (TextView) row.findViewById(R.id.text_company_name);
	    			TextView text_deal_title = (TextView) row.findViewById(R.id.text_deal_title);
	    			// Standard tickets show the price in the default currency format; every other
	    			// type shows the ticket date.
	    			if(viewType == TicketsFragment.TYPE_TICKETS){
		    			text_company_name.setText(listItem.title);
		    			text_deal_title.setText(format.format(listItem.ticket_price));
	    			}
	    			else{
	    				text_company_name.setText(listItem.title);
		    			text_deal_title.setText(listItem.ticket_date);		    			
	    			}
	    			
	    			// OR-ing in the flag keeps the existing paint flags and adds underlining.
	    			text_deal_title.setPaintFlags(text_deal_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	    			
	    			ImageView image = (ImageView) row.findViewById(R.id.image);
	    			
					ImageLoader.getInstance().displayImage(listItem.image_url, image);
	    		}
    		}

    		return row;
    	}
    	
    }

}
