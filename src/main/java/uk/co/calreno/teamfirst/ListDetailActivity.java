/*
 * Shows one deal, discount or ticket passed in the intent extras, with the view type deciding the
 * title, labels, button image and what the main button does. Deals open the QR reader, and
 * discounts post a redemption and then open the returned click-ref URL in a web view. Tickets need
 * a quantity from the picker, go through a PayPal payment, and then post the confirmation to the
 * server before opening RedeemedActivity. The PayPal service is started in onCreate and stopped in
 * onDestroy. selectedQuantity is shared by the picker, buyTicket and recordPayment, so the
 * recorded quantity is whatever was chosen last.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.calreno.teamfirst.Views.RoundImageView;
import uk.co.calreno.teamfirst.fragments.DealListPagerFragment;
import uk.co.calreno.teamfirst.fragments.TicketsFragment;
import uk.co.calreno.teamfirst.lib.BaseActivity;
import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.lib.CreateaResponseHandler;
import uk.co.calreno.teamfirst.lib.RestClient;
import uk.co.calreno.teamfirst.models.ListItem;

/**
 * No layout is given to the annotation because onCreate sets the content view itself.
 */
@EActivity
public class ListDetailActivity extends BaseActivity{

    /**
     * The intent extra holding the list item shown by this activity.
     */
    public static final String ARG_ITEM = "arg_item";

    @ViewById
    RoundImageView btn_map;

    @ViewById
    TextView txt_ticket_price;

    @ViewById
    TextView txt_ticket_price_text;

    @ViewById
    TextView txt_ticket_points;

    @ViewById
    TextView ticket_date;

    @ViewById
    TextView use_type;

    @ViewById
    TextView text_description;

    @ViewById
    TextView text_company_name;

    @ViewById
    Button btn_quantity;

    @ViewById
    ImageButton btn_scan_qr;

    @ViewById
    ImageView image;

    @ViewById
    View view_save;

    private ListItem item;

    /**
     * These coordinates are only passed on to MapActivity, and only for deals.
     */
    private double latitude;
    private double longitude;

    /**
     * Read from the arg_type extra; special tickets are folded into TYPE_TICKETS below, so every
     * later switch treats them as ordinary tickets.
     */
    private int viewType;

    /**
     * Stays 0 until the quantity picker is used, so buyTicket refuses to start a payment until a
     * number is chosen.
     */
    private int selectedQuantity;

    @AfterViews
    void setListItem(){

        setUpActionBar();

        Bundle b = getIntent().getExtras();

        if (b != null){

            item = (ListItem) b.getSerializable(ListDetailActivity.ARG_ITEM);
            viewType = b.getInt("arg_type");
            latitude = b.getDouble("arg_lat");
            longitude = b.getDouble("arg_lng");
        }

        // a special ticket is shown like a ticket
        if(viewType == TicketsFragment.TYPE_TICKETS_SPECIAL){

            viewType = TicketsFragment.TYPE_TICKETS;
        }

        // Hidden by default; only the tickets case makes it visible again.
        btn_quantity.setVisibility(View.GONE);

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.logo_circle).build();
        // Formats with the device's default locale, while the PayPal payment itself is always in
        // GBP.
        NumberFormat nf = NumberFormat.getCurrencyInstance();

        // The title is written into use_type after the switch; deals hide that view, so there it
        // is never seen.
        String locationInfo = item.title;

        setTitle("DEAL DETAILS");
        // Only the tickets case swaps this for the purchase image; deals and discounts keep the
        // redeem image.
        int btn_src = R.drawable.btn_redeem;

        switch(viewType){

            case DealListPagerFragment.TYPE_DEALS:
                txt_ticket_price.setText(item.saving + "%");
                txt_ticket_price_text.setText("You save".toUpperCase());
                txt_ticket_points.setText(item.points_raised + " Points");
                use_type.setVisibility(View.GONE);
                break;

            case DealListPagerFragment.TYPE_DISCOUNTS:

                setTitle("DISCOUNT DETAILS");
                btn_src = R.drawable.btn_redeem;
                // The placeholder logo is set first so something shows while the company logo
                // loads, and showImageOnFail falls back to the same image.
                btn_map.setImageDrawable(getResources().getDrawable(R.drawable.logo_circle));

                if(item.company_logo_url != null && item.company_logo_url.length() > 0){

                    ImageLoader.getInstance().displayImage(item.company_logo_url, btn_map, options);

                }else{

                    btn_map.setImageDrawable(getResources().getDrawable(R.drawable.logo_circle));
                }

                // Discounts hide the savings block and show their saving percentage in the points
                // field instead.
                view_save.setVisibility(View.GONE);
                txt_ticket_points.setText(item.saving + "%");
                break;

            case TicketsFragment.TYPE_TICKETS:



                setTitle("TICKET DETAILS");
                btn_src = R.drawable.btn_purchase_ticket;
                btn_quantity.setVisibility(View.VISIBLE);

                btn_map.setImageDrawable(getResources().getDrawable(R.drawable.logo_circle));

                txt_ticket_price.setText(nf.format(item.ticket_price));
                txt_ticket_price_text.setText("Ticket price".toUpperCase());

                txt_ticket_points.setText(item.points_raised + " Points");
                ticket_date.setVisibility(View.VISIBLE);
                ticket_date.setText(item.ticket_date);

                if(item.company_logo_url != null && item.company_logo_url.length() > 0){

                    ImageLoader.getInstance().displayImage(item.company_logo_url, btn_map, options);

                }else{

                    btn_map.setImageDrawable(getResources().getDrawable(R.drawable.logo_circle));
                }

                break;
        }

        use_type.setText(locationInfo);
        text_description.setText(item.description);

        // Loaded without the options built above, so a failed load gets no fallback image.
        ImageLoader.getInstance().displayImage(item.image_url, image);

        btn_scan_qr.setImageDrawable(getResources().getDrawable(btn_src));
        // Tickets put their title on the company line, since the company is not shown for them
        // elsewhere.
        text_company_name.setText(viewType == TicketsFragment.TYPE_TICKETS ? item.title : item.company);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set here, which lets the generated code bind the views and then run
        // setListItem.
        setContentView(R.layout.activity_list_detail);

        // init imageLoader
        MainActivity.initImageLoader(this);

        //Start PayPal
        Intent payPal = new Intent(this, PayPalService.class);
        // The same configuration is also handed to PaymentActivity in buyTicket, so the service
        // and the payment screen agree.
        payPal.putExtra("com.paypal.android.sdk.paypalConfiguration", Constants.payPalConfig);
        startService(payPal);
    }

    @Override
    public void onDestroy() {
        //Stop PayPal
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Click(R.id.btn_quantity)
    void clickQuantity(){

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Quantity")
                .setItems(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the 0-based row index, so picking "3" (index 2) gives a
                        // quantity of 3; the range is 1 to 10.
                        selectedQuantity = which + 1;
                        btn_quantity.setText(String.valueOf(selectedQuantity));
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    @Click(R.id.btn_map)
    void showMap(){

        // The map image only reacts for deals; for other types it is purely decorative.
        if(viewType == DealListPagerFragment.TYPE_DEALS){

            Intent showMapIntent = new Intent(this, MapActivity.class);
            showMapIntent.putExtra("arg_lat", latitude);
            showMapIntent.putExtra("arg_lng", longitude);
            showMapIntent.putExtra(ARG_ITEM, item);
            startActivity(showMapIntent);
        }
    }

    @Click(R.id.btn_scan_qr)
    void doRedeem(){

        switch(viewType){

            case DealListPagerFragment.TYPE_DEALS:
                Intent qrIntent = QrCodeReaderActivity.BuiltIntent(this, item, true);
                startActivity(qrIntent);
                break;

            case DealListPagerFragment.TYPE_DISCOUNTS:

                String url = item.getRedeemUrl();

                // A discount without a redeem URL makes the button do nothing, with no request and
                // no message.
                if(url != null && url.length() > 0){

                    RequestParams params = new RequestParams();

                    RestClient.post(this, "/discounts/redeem/"+item.id, params, new CreateaResponseHandler(this){
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            super.onSuccess(jsonObject);

                            JSONObject dataNode;

                            try {

                                dataNode = jsonObject.getJSONObject("Data");

                                // The server's redemption id is folded into the click-ref URL, so
                                // the browser visit can be matched to this redemption; if Data or
                                // the id is missing, a toast is shown instead.
                                int redemption_id = dataNode.getInt("redemption_id");

                                String url = item.getRedeemUrlClickRef(redemption_id);

                                Intent browserIntent = WebViewActivity.createIntent(ListDetailActivity.this, url);
                                startActivity(browserIntent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ListDetailActivity.this, "Unable to redeem this discount at this time", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                break;

            case TicketsFragment.TYPE_TICKETS:
                buyTicket();
                break;
        }
    }

    private void buyTicket(){

        if(selectedQuantity < 1){

            Toast.makeText(ListDetailActivity.this, "Please select how many tickets you want to purchase", Toast.LENGTH_SHORT).show();

        }else{

            // A single line item carries the chosen quantity and the unit price, and getItemTotal
            // multiplies them, so a 12.50 ticket with quantity 2 totals 25.00.
            PayPalItem[] items = {
                    new PayPalItem("Ticket: " + item.title, selectedQuantity, new BigDecimal(item.ticket_price), "GBP", "TFT"+item.id),
            };

            BigDecimal total = PayPalItem.getItemTotal(items);

            // "sale" asks PayPal to take the payment immediately rather than only authorise it.
            PayPalPayment payment = new PayPalPayment(total, "GBP", "Ticket: " + item.title, "sale");
            payment.items(items);

            Intent paymentIntent = new Intent(this, PaymentActivity.class);

            paymentIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", Constants.payPalConfig);

            paymentIntent.putExtra("com.paypal.android.sdk.payment", payment);

            // The request code is not checked in onActivityResult, so any result that returns here
            // is treated as a payment result.
            startActivityForResult(paymentIntent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A missing confirmation is skipped silently, so nothing is recorded on the server.
            PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (confirm != null) {
                recordPayment(confirm);
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        }
        else if (resultCode == 2) {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }

    private void recordPayment(PaymentConfirmation confirm){

        RequestParams params = new RequestParams();
        // This sends the quantity selected now, which matches the payment as long as the picker
        // was not used while PayPal was open.
        params.put("quantity", String.valueOf(selectedQuantity));
        // The whole PayPal confirmation is sent as a JSON string so the server can check the
        // payment itself.
        params.put("payment_confirmation", confirm.toJSONObject().toString());

        RestClient.post(this, "/tickets/redeem/"+item.id, params, new CreateaResponseHandler(this){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                Intent i = new Intent(ListDetailActivity.this, RedeemedActivity.class);
                i.putExtra("arg_type", 2);
                i.putExtra("arg_title", ListDetailActivity.this.item.title);

                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's home arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
