/*
 * Shows the user's totals saved and earned, a supporter reference and a favourite deal and
 * discount in a fixed set of text views. onCreateView binds those views and then calls setupView.
 * setupView fills them only when both a MyStats object and the bound views are present, and
 * otherwise leaves the layout as inflated.
 */
package uk.co.calreno.teamfirst.my_team_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.calreno.teamfirst.R;
import uk.co.calreno.teamfirst.lib.Constants;
import uk.co.calreno.teamfirst.models.MyStats;
import uk.co.calreno.teamfirst.models.User;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentMyStats#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class FragmentMyStats extends Fragment {

    private TextView txt_money_saved;
    private TextView txt_money_earned;
    private TextView txt_supporter_reference;
    private TextView txt_favourite_deal;
    private TextView txt_favourite_discount;

    /**
     * The source of every figure shown except the supporter reference. setupView writes nothing
     * while it is null.
     */
    private MyStats myStats;


    /**
     * Fragments need a public no-argument constructor because the system uses it when recreating
     * them.
     */
    public FragmentMyStats() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment FragmentMyStats.
     */
    public static FragmentMyStats newInstance() {
        return new FragmentMyStats();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_my_stats, container, false);

        txt_money_saved = (TextView) v.findViewById(R.id.txt_money_saved);
        txt_money_earned = (TextView) v.findViewById(R.id.txt_money_earned);
        txt_supporter_reference = (TextView) v.findViewById(R.id.txt_supporter_reference);

        txt_favourite_deal = (TextView) v.findViewById(R.id.txt_favourite_deal);
        txt_favourite_discount = (TextView) v.findViewById(R.id.txt_favourite_discount);

        // Called only after all five views are bound, since setupView checks txt_money_saved alone
        // before using the rest.
        setupView();

        return v;
    }



    /**
     * Public, so it can be called again later. The txt_money_saved check keeps it from touching
     * views before onCreateView has bound them.
     */
    public void setupView() {

        if (myStats != null && txt_money_saved != null) {
            txt_money_saved.setText(Constants.formatMoney(myStats.total_saved));
            txt_money_earned.setText(Constants.formatMoney(myStats.total_earned));

            // The supporter reference comes from User.getUserId for the current activity, not from
            // myStats.
            txt_supporter_reference.setText(String.valueOf(User.getUserId(getActivity())));

            txt_favourite_deal.setText(myStats.favourite_deal);
            txt_favourite_discount.setText(myStats.favourite_discount);
        }
    }

}
