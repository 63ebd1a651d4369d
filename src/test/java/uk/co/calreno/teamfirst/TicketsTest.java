/*
 * Tests the tickets tab. Tickets are listed by weekday with a day heading only on the first ticket
 * of each day, and a special ticket's details can be opened. Buying goes through the PayPal
 * payment screen, and a purchase is stored as a redemption only after the payment is confirmed.
 * pay() presses the buy button, launches the payment activity with the app's intent, feeds its
 * result back to the detail screen and returns the amount that was requested.
 */
package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TicketsTest extends AppTestBase {

    private static String day(ListView l, int row) {
        // Reads a row's day heading. A row without title_day gives null, which marks a row after
        // the first one of its day.
        TextView t = (TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.title_day);
        return t == null ? null : t.getText().toString();
    }

    private static double pay(Activity detail) {
        view(detail, R.id.btn_scan_qr).performClick();
        Intent i = shadowOf(detail).getNextStartedActivity();
        Activity p = launch(PaymentActivity.class, i);
        // The payment activity's result code and intent are handed back through receiveResult, as
        // the platform does when a started activity returns.
        shadowOf(detail).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // The amount comes from the PayPalPayment that the app put in the intent, so it is the
        // price times the quantity.
        return ((PayPalPayment) i.getParcelableExtra("com.paypal.android.sdk.payment")).getAmount().doubleValue();
    }

    @Test
    public void ticketsByDayAndSpecialBoughtOnlyWhenPaid() throws Exception {
        MainActivity m = signedInMain();
        view(m, R.id.tab_tickets).performClick();
        ListView l = list(m, "Wednesday Social");
        // The first page lists the three weekly tickets, with Monday's heading on the first row.
        assertEquals(3, l.getCount());
        assertEquals("Monday", day(l, 0));
        ((ViewPager) view(m, R.id.pager)).setCurrentItem(1);
        l = list(m, "Freshers Ball");
        assertEquals(1, l.getCount());
        l.performItemClick(l.getChildAt(0), 0, 0);
        Activity detail = follow(m);
        assertEquals("TICKET DETAILS", detail.getTitle().toString());
        // The expected price uses the default locale's currency format, the same format the screen
        // is compared against.
        assertEquals(NumberFormat.getCurrencyInstance().format(25.0), ((TextView) view(detail, R.id.txt_ticket_price)).getText().toString());
        assertEquals("Saturday 4 October, 7pm", ((TextView) view(detail, R.id.ticket_date)).getText().toString());

        assertEquals(View.VISIBLE, view(detail, R.id.btn_quantity).getVisibility());
        view(detail, R.id.btn_quantity).performClick();
        // Item 1 of the quantity dialog is 2, as the button then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("2", ((TextView) view(detail, R.id.btn_quantity)).getText().toString());
        int before = api.data().getJSONArray("redemptions").length();
        // Quantity 2 at 25.0 each makes 50.0.
        assertEquals(50.0, pay(detail), 0);
        idle();
        // This payment was not confirmed, so no redemption is posted and no new screen opens.
        assertEquals(before, api.data().getJSONArray("redemptions").length());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // After confirmNextPayment the same purchase goes through and is recorded.
        PaymentActivity.confirmNextPayment();
        pay(detail);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        JSONArray r = api.data().getJSONArray("redemptions");
        // The new entry is at index `before`, the first index after the old entries. It is item 5
        // of type tickets, with quantity 2 and a confirmation id from the payment.
        assertEquals("tickets 5", r.getJSONObject(before).getString("type") + " " + r.getJSONObject(before).getInt("item_id"));
        assertEquals(2, r.getJSONObject(before).getInt("quantity"));
        assertTrue(r.getJSONObject(before).getString("payment_confirmation").contains("PAY-"));
        Activity done = follow(detail);
        assertEquals("Tickets bought", ((TextView) view(done, R.id.text_redeemed_type)).getText().toString());
    }

    @Test
    public void weeklyTicketsGoInWeekdayOrderWithTheDayOnTheFirstOfEachDay() throws Exception {
        // A Tuesday ticket is added before sign-in, so the list has to place it between the Monday
        // and Wednesday tickets.
        api.data().getJSONArray("tickets").put(new JSONObject().put("id", 7).put("type", "standard").put("city_id", 1)
                .put("day", "Tuesday").put("title", "Tuesday Gig").put("ticket_price", 2.0));
        MainActivity m = signedInMain();
        view(m, R.id.tab_tickets).performClick();
        ListView l = list(m, "Tuesday Gig");
        assertEquals(4, l.getCount());
        String[] titles = {"Monday Club Night", "Monday Quiz", "Tuesday Gig", "Wednesday Social"};
        // null marks the second Monday ticket, which shows no day heading.
        String[] days = {"Monday", null, "Tuesday", "Wednesday"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.text_company_name)).getText().toString());
            assertEquals(days[i], day(l, i));
        }
    }
}
