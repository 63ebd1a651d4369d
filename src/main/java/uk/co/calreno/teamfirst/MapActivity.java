package uk.co.calreno.teamfirst;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import uk.co.calreno.teamfirst.lib.BaseActivity;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.ListItem;

/**
 * A map at arg_lat/arg_lng with a marker for arg_item, or without an item a marker for each deal
 * of arg_city near there.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    private double latitude;
    private double longitude;
    private int cityId;
    private ListItem item;
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setUpActionBar();

        latitude = getIntent().getDoubleExtra("arg_lat", 0);
        longitude = getIntent().getDoubleExtra("arg_lng", 0);
        cityId = getIntent().getIntExtra("arg_city", 0);
        item = (ListItem) getIntent().getSerializableExtra(ListDetailActivity.ARG_ITEM);

        ((MapView) findViewById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13));

        if (item != null) {
            addMarker(item);
        } else {
            getDeals();
        }
    }

    private void addMarker(ListItem deal) {
        map.addMarker(new MarkerOptions().position(new LatLng(deal.lat, deal.lng)).title(deal.title));
    }

    private void getDeals() {

        String url = String.format(Locale.US, "deals/list/%d/%d/%f/%f", 0, cityId, latitude, longitude);

        RestClient.get(this, url, new RequestParams(), new CreateaResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                try {

                    JSONArray deals = jsonObject.getJSONArray("Data");

                    for (int i = 0; i < deals.length(); i++) {
                        addMarker(new ListItem(deals.getJSONObject(i)));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
