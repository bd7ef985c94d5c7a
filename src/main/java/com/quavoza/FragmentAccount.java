/*
 * Shows the signed-in customer's account screen: address, saved payment cards, reward point
 * totals, points expiring soon and loyalty level. All of this is read from locally stored customer
 * data and content-provider tables. On resume with a valid login it starts the refresh spinner and
 * asks ApiUtils to auto-login with the saved email, id and session, while pull-to-refresh asks for
 * fresh customer details instead. populateCustomerAddress is the public method that redraws every
 * section and stops the spinner. Clicks are passed by view tag to the host activity through four
 * listener interfaces, and requests are cancelled on pause, stop and destroy.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavoza.objects.CustomerObject;
import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.providers.RewardPointsExpiringSoonTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.PaymentCardView;
import com.quavoza.utils.RewardPointsExpiringSoonView;

public class FragmentAccount extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    public final String ARG_PLANET_NUMBER = "planet_number";

    private TextView vLoyaltyLevelHeading;
    private TextView vLoyaltyLevelMsg;
    private ImageView vLoyaltyLevelImg;
    private View vLoyaltyLevelDivider;
    private TextView vLoyaltyLevelHowItWorks;


    private TextView vRewardPointsExpiringSoonHeading;
    private TextView vRewardPointsAvailable;
    private TextView vRewardPointsPending;
    private TextView vRewardPointsSpent;
    private LinearLayout vRewardPointsExpiringSoonLin;

    private TextView vEditAddressBttn;
    private TextView vPaymentCardsBttn;
    private Button vLogOutBttn;

    private TextView mNoPaymentCardsAdded;

    private LinearLayout vPaymentCardsLin;

    private Context mContext;
    private AppUtils appu;
    private ApiUtils apiu;

    /**
     * Assigned in captureViews. Any method that touches the spinner needs the view to have been
     * built first.
     */
    FixedSwipeRefreshLayout swipeLayout;

    /**
     * All four listeners are the host activity itself, cast in onCreateView.
     */
    FragmentAccountUpdateDetails.EditAddressClickListener iEditAddressClickListener;
    EditPaymentCardsClickListener iEditPaymentCardsClickListener;
    LogOutClickListener iLogOutClickListener;
    LoyaltyPointsHowItWorksClickListener iLoyaltyPointsHowItWorksClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        mContext = getActivity();

        // appu and apiu are created before captureViews because captureViews uses appu right away
        // to fill the address views.
        appu = new AppUtils(mContext);
        apiu = new ApiUtils(mContext);
        // Hands this fragment to ApiUtils so the API helper has a reference to it.
        apiu.setFragmentAccount(this);

        captureViews(rootView);



        // Each cast throws ClassCastException unless the host activity implements all four
        // listener interfaces.
        iEditAddressClickListener = (FragmentAccountUpdateDetails.EditAddressClickListener) mContext;
        iEditPaymentCardsClickListener = (EditPaymentCardsClickListener) mContext;
        iLogOutClickListener = (LogOutClickListener) mContext;
        iLoyaltyPointsHowItWorksClickListener = (LoyaltyPointsHowItWorksClickListener) mContext;

        // The title is upper-cased first, and the font span then covers every character of it,
        // from 0 to the length.
        SpannableString ss = new SpannableString("My Account".toUpperCase());
        ss.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((Activity) mContext).getActionBar().setTitle(ss);

        return rootView;
    }

    /**
     * A pull-to-refresh fetches customer details by id rather than repeating the auto-login done
     * on resume.
     */
    @Override
    public void onRefresh() {
        getCustomerDetails();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(appu.checkLogin()) {
            // The spinner is switched on through the view's message queue, not directly inside
            // onResume.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            String emailAddress = settings.getString("emailAddress", "");
            // If nothing is stored, these fall back to an empty string and id 0, and they are
            // still sent to customerAutoLogin.
            int id = settings.getInt("id", 0);
            String loginSession = settings.getString("login_session", "");
            apiu.customerAutoLogin(emailAddress, id, loginSession);
        } else {
            ((MainActivity) mContext).showLoginFragment(false, false);
        }

        // Whatever the login state, the drawer highlight is moved to entry 0 on every resume.
        Slog.d("onResume()");
        ((MainActivity) mContext).setDrawerHighlight(0, false);
    }

    public void getCustomerDetails() {
        // CustomerObject is built from the context, and its id is the one sent to the API.
        CustomerObject customer = new CustomerObject(mContext);
        apiu.customerGet(customer.getCustomerId(), true);
        Slog.d("customerId: " + customer.getCustomerId());
    }

    /**
     * Clears the card list and adds one PaymentCardView per row of the payment cards table, in the
     * order the provider returns them.
     */
    private void populatePaymentCards() {
        Cursor cursor = mContext.getContentResolver().query(PaymentCardsTable.CONTENT_URI, null,  null , null, null);

        vPaymentCardsLin.removeAllViews();

        if (cursor != null && cursor.moveToFirst()){
            do {
                String last4Digits = cursor.getString(cursor.getColumnIndexOrThrow("last4Digits"));
                String expMonth = cursor.getString(cursor.getColumnIndexOrThrow("expMonth"));
                String expYear = cursor.getString(cursor.getColumnIndexOrThrow("expYear"));
                String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow("dateAdded"));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                vPaymentCardsLin.addView(new PaymentCardView(mContext, last4Digits, expMonth, expYear, dateAdded, id));
            } while (cursor.moveToNext());
        }

        // With zero rows the "no cards" label is shown; one or more rows hide it.
        if (cursor.getCount() == 0) {
            mNoPaymentCardsAdded.setVisibility(View.VISIBLE);
        } else {
            mNoPaymentCardsAdded.setVisibility(View.GONE);
        }
        cursor.close();
    }

    /**
     * Clears the list and adds one row view per expiring points entry, each holding an integer
     * point count and an expiry string.
     */
    private void populateRewardPointsExpiringSoon() {
        Cursor cursor = mContext.getContentResolver().query(RewardPointsExpiringSoonTable.CONTENT_URI, null,  null , null, null);
        vRewardPointsExpiringSoonLin.removeAllViews();

        if (cursor != null && cursor.moveToFirst()){
            do {
                int points = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
                String expiry = cursor.getString(cursor.getColumnIndexOrThrow("expiry"));
                vRewardPointsExpiringSoonLin.addView(new RewardPointsExpiringSoonView(mContext, points, expiry));
            } while (cursor.moveToNext());
        }

        // The heading is hidden when no points are expiring, so an empty section shows nothing at
        // all.
        if (cursor.getCount() == 0) {
            vRewardPointsExpiringSoonHeading.setVisibility(View.GONE);
        } else {
            vRewardPointsExpiringSoonHeading.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Finds every view, wires the click and refresh listeners, and fills the screen from the
     * stored customer before any network result arrives.
     */
    private void captureViews(View v) {
        vLoyaltyLevelHeading = (TextView) v.findViewById(R.id.loyalty_level_heading);
        vLoyaltyLevelMsg = (TextView) v.findViewById(R.id.your_loyalty_level);
        vLoyaltyLevelImg = (ImageView) v.findViewById(R.id.loyalty_level_img);
        vLoyaltyLevelDivider = v.findViewById(R.id.loyalty_level_divider);
        vLoyaltyLevelHowItWorks = (TextView) v.findViewById(R.id.loyalty_level_how_it_works);
        vLoyaltyLevelHowItWorks.setOnClickListener(this);

        vRewardPointsExpiringSoonHeading = (TextView) v.findViewById(R.id.reward_points_expiring_soon_heading);
        vRewardPointsAvailable = (TextView) v.findViewById(R.id.reward_points_available);
        vRewardPointsPending = (TextView) v.findViewById(R.id.reward_points_pending);
        vRewardPointsSpent = (TextView) v.findViewById(R.id.reward_points_spent);

        vLogOutBttn = (Button) v.findViewById(R.id.log_out);
        vLogOutBttn.setOnClickListener(this);

        vEditAddressBttn = (TextView) v.findViewById(R.id.edit_address);
        vEditAddressBttn.setOnClickListener(this);

        vPaymentCardsBttn = (TextView) v.findViewById(R.id.edit_payment_cards);
        vPaymentCardsBttn.setOnClickListener(this);

        vPaymentCardsLin = (LinearLayout) v.findViewById(R.id.payment_cards_lin);
        vRewardPointsExpiringSoonLin = (LinearLayout) v.findViewById(R.id.reward_points_expiring_soon_lin);

        mNoPaymentCardsAdded = (TextView) v.findViewById(R.id.no_payment_cards_added);

        CustomerObject customer = new CustomerObject(mContext);
        appu.captureViewsCustomerAddress(mContext, v);
        // Concatenating with an empty string turns the numeric totals into text; setText with a
        // bare int would be read as a resource id.
        vRewardPointsAvailable.setText("" +  customer.getRewardPointsAvailable());
        vRewardPointsPending.setText("" +  customer.getRewardPointsPending());
        vRewardPointsSpent.setText("" +  customer.getRewardPointsSpent());

        // This must be assigned before populateCustomerAddress runs below, because that method
        // calls setRefreshing on it.
        swipeLayout = (FixedSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colours in order.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout.setHapticFeedbackEnabled(true);

        populateCustomerAddress();
        populatePaymentCards();
        populateRewardPointsExpiringSoon();
    }

    /**
     * Redraws the whole screen from the locally stored customer. It stops the spinner, then
     * refreshes the address, cards, expiring points and totals, then shows or hides the loyalty
     * block.
     */
    public void populateCustomerAddress() {
        swipeLayout.setRefreshing(false);
        CustomerObject customer = new CustomerObject(mContext);
        appu.populateCustomerAddress(mContext, customer);
        populatePaymentCards();
        populateRewardPointsExpiringSoon();
        vRewardPointsAvailable.setText("" +  customer.getRewardPointsAvailable());
        vRewardPointsPending.setText("" +  customer.getRewardPointsPending());
        vRewardPointsSpent.setText("" +  customer.getRewardPointsSpent());

        int resourceId = 0;

        // An importance of 0 or less hides all five loyalty views; any positive value shows them.
        if (customer.getLoyaltyLevelImportance() > 0) {
            vLoyaltyLevelHeading.setVisibility(View.VISIBLE);
            vLoyaltyLevelMsg.setVisibility(View.VISIBLE);
            vLoyaltyLevelImg.setVisibility(View.VISIBLE);
            vLoyaltyLevelDivider.setVisibility(View.VISIBLE);
            vLoyaltyLevelHowItWorks.setVisibility(View.VISIBLE);
            String loyaltyLevelText = getResources().getString(R.string.your_loyalty_level) + " " + customer.getLoyaltyLevelName();

            vLoyaltyLevelMsg.setText(loyaltyLevelText);
            int loyaltyLevelId = customer.getLoyaltyLevelId();

            // Only ids above 1 replace the image. Id 1 or lower keeps whatever image the view
            // already has. Example: id 4 gives go_gold and id 2 gives go_bronze.
            if (loyaltyLevelId > 1) {
                switch (loyaltyLevelId) {
                    case 5:
                        resourceId = R.drawable.go_platinum;
                        break;
                    case 4:
                        resourceId = R.drawable.go_gold;
                        break;
                    case 3:
                        resourceId = R.drawable.go_silver;
                        break;
                    case 2:
                        resourceId = R.drawable.go_bronze;
                        break;
                }

                vLoyaltyLevelImg.setImageResource(resourceId);
            }

        } else {
            vLoyaltyLevelHeading.setVisibility(View.GONE);
            vLoyaltyLevelMsg.setVisibility(View.GONE);
            vLoyaltyLevelImg.setVisibility(View.GONE);
            vLoyaltyLevelDivider.setVisibility(View.GONE);
            vLoyaltyLevelHowItWorks.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by the view's tag string, not its id. Every view wired to this listener must
     * carry a tag, because getTag() is dereferenced directly, and a tag matching none of the four
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if ("edit_address".equals(v.getTag().toString())) {
            iEditAddressClickListener.onEditAddressClick(v);
        } else if ("edit_payment_cards".equals(v.getTag().toString())) {

            iEditPaymentCardsClickListener.onEditPaymentCardsClick(v);

        } else if ("how_it_works".equals(v.getTag().toString())) {

            iLoyaltyPointsHowItWorksClickListener.onHowItWorksClick(v);

        } else if ("log_out".equals(v.getTag().toString())) {
            Slog.d("LOG OUT");

            iLogOutClickListener.onLogOutClick(v);
        }
    }

    /**
     * Implemented by the host activity, which receives the clicked view.
     */
    public interface EditPaymentCardsClickListener {
        public void onEditPaymentCardsClick(View v);
    }

    public interface LogOutClickListener {
        public void onLogOutClick(View v);
    }

    public interface LoyaltyPointsHowItWorksClickListener {
        public void onHowItWorksClick(View v);
    }

    /**
     * Cancels pending API work and stops the spinner, so no refresh indicator is left running
     * while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        apiu.cancel();
        swipeLayout.setRefreshing(false);
        Slog.d("onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // apiu is only set in onCreateView, hence the null check. Errors during cancellation are
        // printed and do not stop teardown.
        try {
            if (apiu != null) {
                apiu.cancel();
            }

            Slog.d("onDestroy()");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * swipeLayout is checked for null here because it exists only once captureViews has run.
     */
    @Override
    public void onPause() {
        super.onPause();
        apiu.cancel();
        Slog.d("onPause() Account");
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
