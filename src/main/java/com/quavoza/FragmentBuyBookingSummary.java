/*
 * Drives the booking-summary and payment step of a purchase: it draws the prices, discount, fees
 * and reward points held in the shared SearchObject, takes an offer code, reward points and a
 * stored payment card, and submits the order. Work with the server goes through ApiUtils, which is
 * handed this fragment, and runs as numbered steps. promoCodeApply, rewardPointsApply and
 * authorize each begin at step 1 from a button click and take a step number for the later stages.
 * mOrderId stays 0 until setOrderId stores a server order, and each flow adds an order when it is
 * 0 and updates the existing one otherwise. refreshDetails redraws every total from the
 * SearchObject after any change.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.CustomerObject;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.PaymentCardsTable;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.MyCursorAdapterPaymentCardsSpin;
import com.quavoza.utils.ResponseObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must implement the edit-address, edit-cards, add-card, authorize and
 * travel-info listener interfaces, because onCreateView casts the context to each of them and
 * would throw ClassCastException otherwise.
 */
public class FragmentBuyBookingSummary extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private TextView vDiscountTotal;
	private TableRow vDiscountTotalRow;
	private TextView vSubTotal;
	private TextView vRewardPointsEarned;
	private TableRow vRewardPointsUsedRow;
	private TextView vRewardPointsUsed;
	private TextView vBookingTotal;
	private TextView vBookingFee;
	private TableRow vBookingFeeRow;
	private EditText vPromoCode;
	private Button vApplyPromoCode;
	private TextView vRewardPointsRequiredAvailable;
	private EditText vRewardPointsUseEdittext;
	private Button vApplyRewardPoints;
	private Button vUseAllRewardPoints;
	private TextView vEditAddressBttn;
	private Spinner vSpinPaymentCards;
	private LinearLayout vSpinPaymentCardsLin;
	private TextView vEditPaymentCards;
	private Button vAddPaymentCard;
	private EditText vFirstNameEdittext;
	private EditText vLastNameEdittext;
	private Switch vSwitchAgreeTsCs;
	private TextView vBookingTotalLarge;
	private Button vSubmit;
	Context mContext;
	CustomerObject customer;
	SearchObject search;
	private LinearLayout vRewardPointsSection;
	private TableLayout vAlternativelyPayByCardRow;
	private Button vPayByCard;
	private LinearLayout vPaymentCardSection;
	private Switch vSwitchAgreeNonRefundable;
	private TableLayout vTableAgreeNonRefundable;
	/**
	 * Set true by refreshResults when any shown leg is non-refundable and never set back to false
	 * here. While it is true, submitting also needs the non-refundable switch.
	 */
	boolean showSwitchNonRefundable;

	private AppUtils appu = new AppUtils();

	/**
	 * Kept parallel to the card cursor's row order, with ids here and last four digits in
	 * paymentCards, so a spinner position indexes the matching card id.
	 */
	private List<Integer> paymentCardIds = new ArrayList<Integer>();
	private List<String> paymentCards = new ArrayList<String>();

	/**
	 * Candidate reward points, not dollars, that rewardPointsApply validates. The buttons set it
	 * to the full cost in points, all available points, or 0 to pay by card.
	 */
	private float mRewardPointsApplied = 0;

	private ApplyPromoCodeListener iApplyPromoCodeListener;
	private FragmentAccountUpdateDetails.EditAddressClickListener iEditAddressClickListener;
	private FragmentAccount.EditPaymentCardsClickListener iEditPaymentCardsClickListener;
	private FragmentPaymentCardAdd.PaymentCardAddClickListener iPaymentCardAddClickListener;
	private FragmentBuyBookingSummary.AuthorizeClickListener iAuthorizeClickListener;
	private FragmentTravelInfo.TravelInfoClickListener iTravelInfoClickListener;

	private ApiUtils apiu;

	/**
	 * 0 means no server order exists yet. The promo, reward and authorize flows add an order in
	 * that case and otherwise update this one.
	 */
	private int mOrderId;

	/**
	 * Survives a view rebuild while the fragment instance lives, so the reset in onCreateView runs
	 * only for the first view.
	 */
	private boolean mValuesReset;

	private ScrollView mScrollView;

	String afterOrderAdd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the billing-details layout for the summary. captureViews must run before
		// refreshResults and refreshDetails, which use the captured fields.
		View view = inflater.inflate(R.layout.fragment_buy_billing_details,
				container, false);

		mContext = getActivity();

		apiu = new ApiUtils(mContext);
		// Registers this fragment with ApiUtils, which is the object ApiUtils has for calling back
		// into the step methods.
		apiu.setFragmentBuyBookingSummary(this);

		search = new SearchObject(mContext, true);
		customer = new CustomerObject(mContext, true);

		iEditAddressClickListener = (FragmentAccountUpdateDetails.EditAddressClickListener) mContext;
		iEditPaymentCardsClickListener = (FragmentAccount.EditPaymentCardsClickListener) mContext;
		iPaymentCardAddClickListener = (FragmentPaymentCardAdd.PaymentCardAddClickListener) mContext;
		iAuthorizeClickListener = (AuthorizeClickListener) mContext;
		iTravelInfoClickListener = (FragmentTravelInfo.TravelInfoClickListener) mContext;

		// Starts from a clean search: no offer, no discount, no spent points. Called again below
		// after the summary rows are built, before the totals are drawn. Not when the view is
		// rebuilt on return from terms, address or card: the offer and points applied stay.
		if (!mValuesReset) {
			resetSearchValues();
		}

		captureViews(view);
		refreshResults(view);

		SpannableString s = new SpannableString("Booking Summary".toUpperCase());
		// Applies the custom typeface across the whole upper-cased title, from 0 to its length.
		s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((Activity) mContext).getActionBar().setTitle(s);

		if (!mValuesReset) {
			resetSearchValues();
			mValuesReset = true;
		}
		
		// Draws totals only after the second reset, so a fresh search never shows stale offer or
		// points values.
		refreshDetails();

		return view;
	}

	@Override
	public void onRefresh() {

		// Redraws first, which re-checks the stored points. The field is then synced to the stored
		// value so the next apply starts from what is shown.
		refreshDetails();

		mRewardPointsApplied = search.getRewardPointsSpent();

	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) mContext).setDrawerHighlight(1, false);

		// Re-reads the card table on every resume, so the spinner matches the rows present at that
		// time.
		populatePaymentCards();

		Slog.i("ORDER", "orderId: " + mOrderId);

	}

	private void refreshResults(View view) {
		Slog.d("result");

		// Fills the outbound and inbound journey rows. The inbound leg is drawn only for a round
		// trip.
		appu.populateOutboundInboundRows(mContext, view, search.isRoundTrip(),
				search, true, true, search.isRoundTrip());

		// Any non-refundable leg, outbound or, on a round trip, inbound, makes the extra agreement
		// switch visible. Otherwise its table keeps its layout visibility.
		if (!search.isPoRefundableOutbound()) {
			showSwitchNonRefundable = true;
		}
		if (search.isRoundTrip() && !search.isPoRefundableInbound()) {
			showSwitchNonRefundable = true;
		}

		if (showSwitchNonRefundable) {
			vTableAgreeNonRefundable.setVisibility(View.VISIBLE);
		}

	}

	private void captureViews(View view) {

		mScrollView = (ScrollView) view.findViewById(R.id.ScrollView01);

		vRewardPointsSection = (LinearLayout) view
				.findViewById(R.id.reward_points_section);
		vDiscountTotalRow = (TableRow) view.findViewById(R.id.discount_total_row);
		vDiscountTotal = (TextView) view.findViewById(R.id.discount_total);
		vSubTotal = (TextView) view.findViewById(R.id.sub_total);
		vRewardPointsEarned = (TextView) view.findViewById(R.id.reward_points_earned);
		vRewardPointsUsedRow = (TableRow) view.findViewById(R.id.reward_points_used_row);
		vRewardPointsUsed = (TextView) view.findViewById(R.id.reward_points_used);
		vBookingTotal = (TextView) view.findViewById(R.id.booking_total);
		vBookingFee = (TextView) view.findViewById(R.id.booking_fee);
		vBookingFeeRow = (TableRow) view.findViewById(R.id.booking_fee_row);
		vFirstNameEdittext = (EditText) view.findViewById(R.id.first_name_edittext);
		vLastNameEdittext = (EditText) view.findViewById(R.id.last_name_edittext);
		vPromoCode = (EditText) view.findViewById(R.id.promo_code);
		vApplyPromoCode = (Button) view.findViewById(R.id.apply_promo_code);
		vRewardPointsRequiredAvailable = (TextView) view
				.findViewById(R.id.reward_points_required_available);
		vRewardPointsUseEdittext = (EditText) view
				.findViewById(R.id.reward_points_use_edittext);
		vApplyRewardPoints = (Button) view.findViewById(R.id.apply_reward_points);
		vUseAllRewardPoints = (Button) view.findViewById(R.id.use_all_reward_points);
		vAlternativelyPayByCardRow = (TableLayout) view
				.findViewById(R.id.alternatively_pay_by_card_row);
		vPayByCard = (Button) view.findViewById(R.id.pay_by_card);
		vPaymentCardSection = (LinearLayout) view.findViewById(R.id.payment_card_section);
		vEditAddressBttn = (TextView) view.findViewById(R.id.edit_address);
		vEditAddressBttn.setOnClickListener(this);
		vSpinPaymentCardsLin = (LinearLayout) view.findViewById(R.id.spin_payment_cards_lin);
		vEditPaymentCards = (TextView) view.findViewById(R.id.edit_payment_cards);
		vSpinPaymentCards = (Spinner) view.findViewById(R.id.spin_payment_cards);
		vAddPaymentCard = (Button) view.findViewById(R.id.add_payment_card);
		vSwitchAgreeTsCs = (Switch) view.findViewById(R.id.switch_agree_ts_cs);
		vTableAgreeNonRefundable = (TableLayout) view.findViewById(R.id.table_non_refundable);
		vSwitchAgreeNonRefundable = (Switch) view
				.findViewById(R.id.switch_agree_non_refundable);
		vBookingTotalLarge = (TextView) view.findViewById(R.id.booking_total_large);
		vSubmit = (Button) view.findViewById(R.id.submit);

		vTsAndCs = (TextView) view.findViewById(R.id.ts_and_cs);
		vTsAndCs.setOnClickListener(this);

		// Address views are captured inside AppUtils, and populateCustomerAddress fills them
		// later.
		appu.captureViewsCustomerAddress(mContext, view);

	}

	private TextView vTsAndCs;


	/**
	 * Submit is enabled only while the terms switch is on and, when the non-refundable table is
	 * shown, the non-refundable switch is on too. For example, with a refundable trip, terms alone
	 * enable it.
	 */
	CompoundButton.OnCheckedChangeListener switchTsandCsCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			boolean nonRefundableSelected;

			if (showSwitchNonRefundable) {
				nonRefundableSelected = vSwitchAgreeNonRefundable.isChecked();
			} else {
				nonRefundableSelected = true;
			}

			vSubmit.setEnabled(isChecked && nonRefundableSelected);
		}
	};

	/**
	 * Same rule as the terms listener, seen from the other switch: it reads the terms switch's
	 * current state and combines it with this switch's.
	 */
	CompoundButton.OnCheckedChangeListener switchNonRefundableCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			boolean nonRefundableSelected;

			if (showSwitchNonRefundable) {
				nonRefundableSelected = vSwitchAgreeNonRefundable.isChecked();
			} else {
				nonRefundableSelected = true;
			}

			vSubmit.setEnabled(vSwitchAgreeTsCs.isChecked() && nonRefundableSelected);
		}
	};

	/**
	 * Rebuilds every price, points and payment view from the SearchObject and the customer, then
	 * asks the server for fresh customer details. It is safe to call repeatedly because it only
	 * sets text, visibility and listeners.
	 */
	public void refreshDetails() {

		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		mScrollView.smoothScrollTo(0, 0);

		// Check for spent reward points
		Log.i("spent", "" + search.getRewardPointsSpent());
		// Re-validates the stored spent points against the current totals. A failing check shows a
		// toast and leaves the stored value unchanged.
		checkAndAdjustRewardPoints(search.getRewardPointsSpent());

		float discount = search.getDiscount();
		float total = search.getSubTotal();
		int rewardPointsEarned = search.getRewardPointsEarnedTotal();
		int rewardPointsSpent = search.getRewardPointsSpent();
		String offerCode = search.getOfferCode();
		// Fees are read for the current order id, so with an order of 0 they come from whatever
		// the SearchObject computes for it.
		float bookingFees = search.getBookingFeesTotal(mOrderId);
		float total2Fees = total + bookingFees;

		Slog.d("refresh total: " + mOrderId + " total:" + total + " discount: "
				+ discount + "bookingFeesTotal: " + bookingFees);

		if (discount > 0) {
			vDiscountTotalRow.setVisibility(View.VISIBLE);
			vDiscountTotal.setText("-$" + appu.formatPrice(discount));
		} else {
			vDiscountTotalRow.setVisibility(View.GONE);
		}

		vSubTotal.setText("$" + appu.formatPrice(total));
		vRewardPointsEarned.setText(rewardPointsEarned + " "
				+ mContext.getResources().getString(R.string.points));

		if (rewardPointsSpent > 0) {
			vRewardPointsUsedRow.setVisibility(View.VISIBLE);
			vRewardPointsUsed.setText(rewardPointsSpent + " "
					+ mContext.getResources().getString(R.string.points));
		} else {
			vRewardPointsUsedRow.setVisibility(View.GONE);
		}

		// The fee text is set before the check as well. The row is hidden when fees are 0 or less.
		vBookingFee.setText("$" + appu.formatPrice(bookingFees));
		if (bookingFees > 0) {
			vBookingFeeRow.setVisibility(View.VISIBLE);
			vBookingFee.setText("$" + appu.formatPrice(bookingFees));
		} else {
			vBookingFeeRow.setVisibility(View.GONE);
		}

		vBookingTotal.setText("$" + appu.formatPrice(search.getBookingTotal(mOrderId)));

		vPromoCode.setText(offerCode);

		vApplyPromoCode.setOnClickListener(this);

		vRewardPointsUseEdittext.setText("" + rewardPointsSpent);

		// The reward section shows only when the customer's points, in dollars at the outbound
		// spend rate, cover the full subtotal plus fees. For example, total 40 and fees 2 give 42.
		// At rate 100 that needs 4200 points, shown through "#.#" as "4200 required (5000
		// available)".
		if (total2Fees > customer.getRewardPointsDollarValue(search
				.getRewardPointsSpendRateOutbound())) {
			vRewardPointsSection.setVisibility(View.GONE);
		} else {
			float pointsRequired = total2Fees
					* search.getRewardPointsSpendRateOutbound();
			int pointsAvailable = customer.getRewardPointsAvailable();
			float pointsValue = customer.getRewardPointsDollarValue(search
					.getRewardPointsSpendRateOutbound());
			DecimalFormat df = new DecimalFormat("#.#");

			vRewardPointsRequiredAvailable
					.setText(df.format(pointsRequired)
							+ " "
							+ mContext.getResources().getString(R.string.required)
							+ " (" + pointsAvailable + " "
							+ mContext.getResources().getString(R.string.available)
							+ ")");

			vRewardPointsSection.setVisibility(View.VISIBLE);
		}

		Slog.d("gb", "total: " + total);
		Slog.d("gb",
				"available   $: "
						+ customer.getRewardPointsDollarValue(search
								.getRewardPointsSpendRateOutbound()));
		Slog.d("gb", "available Pts: " + customer.getRewardPointsAvailable());
		Slog.d("gb", "rate: " + search.getRewardPointsSpendRateOutbound());

		vFirstNameEdittext.setText(customer.getFirstName());
		vLastNameEdittext.setText(customer.getLastName());

		vUseAllRewardPoints.setOnClickListener(this);
		vApplyRewardPoints.setOnClickListener(this);

		vEditPaymentCards.setOnClickListener(this);
		vAddPaymentCard.setOnClickListener(this);
		vPayByCard.setOnClickListener(this);

		// Both agreement switches are cleared on every redraw, so a changed total must be agreed
		// to again before submitting.
		vSwitchAgreeTsCs.setChecked(false);
		vSwitchAgreeNonRefundable.setChecked(false);

		vBookingTotalLarge.setText("$"
				+ appu.formatPrice(search.getBookingTotal(mOrderId)));

		vSubmit.setOnClickListener(this);

		vSwitchAgreeTsCs.setOnCheckedChangeListener(switchTsandCsCheckedListener);
		vSwitchAgreeNonRefundable
				.setOnCheckedChangeListener(switchNonRefundableCheckedListener);

		// Once points are spent, the card section is hidden, the button reads confirm, and
		// pay-by-card is offered instead of apply. With no points, the card section and the
		// authorize label come back.
		if (search.getRewardPointsSpent() > 0) {

			vApplyRewardPoints.setVisibility(View.GONE);
			vAlternativelyPayByCardRow.setVisibility(View.VISIBLE);

			vRewardPointsRequiredAvailable
					.setText(search.getRewardPointsSpent()
							+ " "
							+ mContext.getResources().getString(
									R.string.reward_points_have_been_applied));

			vSubmit.setText(R.string.confirm_booking);
			vPaymentCardSection.setVisibility(View.GONE);

		} else {

			vApplyRewardPoints.setVisibility(View.VISIBLE);
			vAlternativelyPayByCardRow.setVisibility(View.GONE);

			vSubmit.setText(R.string.authorize);
			vPaymentCardSection.setVisibility(View.VISIBLE);

		}

		// Get customer details
		getCustomerDetails();

	}// \refreshDetails

	/**
	 * Requests the customer from the server by the id stored in a newly built CustomerObject.
	 * getCustomerDetailsCallback is the public method for the result.
	 */
	private void getCustomerDetails() {

		CustomerObject customer = new CustomerObject(mContext);

		apiu.customerGet(customer.getCustomerId(), true);

		Slog.d("customerId: " + customer.getCustomerId());

	}// \getCustomerDetails

	// To be called after the request is processed
	public void getCustomerDetailsCallback() {

		// Fills the address views from the customer field, then reloads the card spinner.
		appu.populateCustomerAddress(mContext, customer);
		// The reply has rewritten the stored cards, e.g. with one just added from here.
		populatePaymentCards();

	}// \getCustomerDetailsCallback

	/**
	 * Queries every payment-card row. It records ids and last four digits in cursor order, then
	 * binds the same cursor to the spinner. With no rows, the spinner is hidden and only the
	 * add-card button shows.
	 */
	private void populatePaymentCards() {

		// cursor adapter

		String[] vAdapterShowFrom;
		int[] vAdapterShowTo;
		vAdapterShowFrom = new String[] { "id", "last4Digits", "expMonth", "expYear" };
		vAdapterShowTo = new int[] { android.R.id.text1 };

		paymentCardIds.clear();
		paymentCards.clear();

		// get ids
		Cursor paymentCardsCursor;
		paymentCardsCursor = mContext.getContentResolver().query(
				PaymentCardsTable.CONTENT_URI, null, null, null, null);
		// On a zero count the lists stay empty, which authorize and getErrors treat as no card, an
		// id of 0.
		if (paymentCardsCursor.getCount() > 0) {
			if (paymentCardsCursor.moveToFirst()) {
				do {
					int paymentCardIdIn = paymentCardsCursor.getInt(paymentCardsCursor
							.getColumnIndexOrThrow("id"));
					String last4digitsIn = paymentCardsCursor
							.getString(paymentCardsCursor
									.getColumnIndexOrThrow("last4Digits"));

					paymentCardIds.add(paymentCardIdIn);
					paymentCards.add(last4digitsIn);

				} while (paymentCardsCursor.moveToNext());
			}

			MyCursorAdapterPaymentCardsSpin paymentCardsCA = new MyCursorAdapterPaymentCardsSpin(
					mContext, R.layout.simple_spinner_item_payment_card,
					paymentCardsCursor, vAdapterShowFrom, vAdapterShowTo, vSpinPaymentCards);

			paymentCardsCA.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

			vSpinPaymentCards.setAdapter(paymentCardsCA);

			vSpinPaymentCardsLin.setVisibility(View.VISIBLE);
			vAddPaymentCard.setVisibility(View.GONE);
		} else {
			vSpinPaymentCardsLin.setVisibility(View.GONE);
			vAddPaymentCard.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {

		Slog.d("button tag: " + v.getTag());

		// The promo check is separate from the chain below, so the promo tag matches none of the
		// later branches and only the keyboard handling still runs after it.
		if ("apply_promo_code".equals(v.getTag())) {
			promoCodeApply(null, 1);
		}

		// Each branch compares the view's tag with toString(), so every view wired to this
		// listener needs a non-null tag.
		if ("edit_address".equals(v.getTag().toString())) {

			iEditAddressClickListener.onEditAddressClick(v);

		} else if ("edit_payment_cards".equals(v.getTag().toString())) {

			iEditPaymentCardsClickListener.onEditPaymentCardsClick(v);

		} else if ("use_all_reward_points".equals(v.getTag().toString())) {

			rewardPointsUseAll();

		} else if ("apply_reward_points".equals(v.getTag().toString())) {

			// Sets the points to the full cost. For example, subtotal plus fee 42 at rate 100
			// gives 4200 points before the cap and divisibility check.
			mRewardPointsApplied = search.getSubTotalPlusFee(mOrderId)
					* search.getRewardPointsSpendRateOutbound();

			rewardPointsApply(0, 1, 0);

		} else if ("pay_by_card".equals(v.getTag().toString())) {

			// Zero points clear any spending. rewardPointsApply stores 0 and the redraw brings the
			// card section back.
			mRewardPointsApplied = 0F;

			rewardPointsApply(0, 1, 0);

		} else if ("add_payment_card".equals(v.getTag())) {
			iPaymentCardAddClickListener.onPaymentCardAddClick(v, true);
		} else if ("submit".equals(v.getTag())) {

			// Authorization starts only when names and, for a non-zero total, a card are valid.
			boolean error = getErrors();
			if (!error) {

				authorize(0, 1, 0, null);

			}
		} else if ("TermsAndConditions".equals(v.getTag())) {
			iTravelInfoClickListener.onTravelInfoClick(v, v.getTag().toString());
		}

		// Hides the soft keyboard after any click that leaves a view focused.
		View viewCurrent = ((Activity) mContext).getCurrentFocus();
		if (viewCurrent != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(viewCurrent.getWindowToken(), 0);
		}
	}// \onClick

	private void rewardPointsUseAll() {

		// Takes every available point. The check then caps it at the order's cost in points, and
		// it runs again inside rewardPointsApply.
		mRewardPointsApplied = customer.getRewardPointsAvailable();
		checkAndAdjustRewardPoints(mRewardPointsApplied);
		rewardPointsApply(0, 1, 0);

	}// \rewardPointsUseAll

	/**
	 * Submits the order in stages. Step 1 adds a server order when none exists, or else moves
	 * straight to step 2. Step 2 records spent points or processes the card payment. Step 3
	 * processes the card only if the server's booking total equals the local one. Step 4 reports
	 * the outcome to the host or shows the server error.
	 */
	public void authorize(int result, int step, float bookingTotalReceived,
			ResponseObject responseObject) {

		int spent = 0;
		int paymentCardId = 0;

		// Any spent points send step 2 down the reward path instead of charging a card.
		if (search.getRewardPointsSpent() > 0) {
			spent = 1;
		}

		// paymentCardId holds the id of the selected payment card. It is
		// looked up by spinner position in paymentCardIds, so that list must stay in the same row
		// order as the spinner adapter. It stays 0 when the spinner has no rows.
		if (vSpinPaymentCards.getCount() > 0) {
			paymentCardId = paymentCardIds
					.get(vSpinPaymentCards.getSelectedItemPosition());
		}

		if (step == 1) {

			Log.i("GB AUTHORIZE", "Step 1 mOrderId: " + mOrderId);

			if (mOrderId == 0) {
				// The order is tagged "authorize", and the names are trimmed here, unlike the
				// promo path.
				apiu.orderAdd(search.getDepartureIds(), search.getStartStationIds(),
						search.getEndStationIds(), search.getTravelers(),
						customer.getCustomerId(), vFirstNameEdittext.getText()
								.toString().trim(), vLastNameEdittext.getText()
								.toString().trim(), search.getWheelchairUsers(),
						search.getOfferId(), "android", "authorize",
						search.getTicketTypes());
			} else {

				step = 2;

			}
		}

		if (step == 2) {

			Log.i("GB AUTHORIZE", "Step 2");

			if (spent == 1) {

				Log.i("GB AUTHORIZE", "reward points used");

				apiu.ordersRewardPointsSpent(customer.getCustomerId(), mOrderId,
						search.getRewardPointsSpent(), search.getOfferId(), "authorize");

			} else {

				Log.i("GB AUTHORIZE", "Process order");

				// paymentCardId is sent as text and is 0 when the spinner is empty. getErrors
				// allows that only when the booking total is 0 or less.
				apiu.orderProcess(customer.getCustomerId(), mOrderId,
						search.getBookingTotal(mOrderId), paymentCardId + "", "1");
			}
		}

		if (step == 3) {

			Log.i("GB AUTHORIZE", "Step 3");

			// Only process the order if the booking total is unchanged
			if (bookingTotalReceived == search.getBookingTotal(mOrderId)) {
				apiu.orderProcess(customer.getCustomerId(), mOrderId,
						search.getBookingTotal(mOrderId), paymentCardId + "", "1");
			}
		}

		if (step == 4) {

			if (responseObject != null) {
				// A result of 0 hands the order id to the host. Other results show a toast only
				// when an error text is present.
				if (responseObject.result == 0) {
					iAuthorizeClickListener.onAuthorizeClick(mOrderId + "");

				} else if (responseObject.error != null) {
					Toast.makeText(mContext,
							mContext.getString(R.string.error) + "\n"
									+ responseObject.error, Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	// ///////////////////////////////////////////////////////////
	// Offer Code
	// ///////////////////////////////////////////////////////////
	public void promoCodeApply(ResponseObject responseObject, int step) {

		// Step 1. Validate offer code and get offer id
		if (step == 1) {

			// An empty or blank code is treated as a valid result of 0. That clears the offer on
			// the order instead of querying the server.
			if (vPromoCode.getText().toString().trim().length() <= 0) {
				responseObject = new ResponseObject(0, "No offer code applied");
				step = 2;
			} else {
				apiu.offersCheckValid(vPromoCode.getText().toString().trim());
				Slog.d("promo code");
			}
		}

		// Step 2. Perform processes based on offer id
		if (step == 2) {

			Slog.d("offer id: " + responseObject.result);

			// Save values to search object
			if (responseObject.result >= 0) {
				// The discount and fees are zeroed before the server recalculates them, so the
				// totals stay 0 until new values are stored.
				search.setOfferId(responseObject.result);
				search.setOfferCode(vPromoCode.getText().toString());
				search.setDiscount(0);
				search.setBookingFeesTotal(0);

				if (mOrderId == 0) {
					Slog.d("GB_ORDER_ADD", "Step 2 " + responseObject.result);
					apiu.orderAdd(search.getDepartureIds(), search.getStartStationIds(),
							search.getEndStationIds(), search.getTravelers(),
							customer.getCustomerId(), vFirstNameEdittext.getText()
									.toString(), vLastNameEdittext.getText().toString(),
							search.getWheelchairUsers(), search.getOfferId(), "android",
							"promo", search.getTicketTypes());
				} else {
					Slog.d("GB_ORDER_ADD", "ordersValuesUpdate() step 2. orderId:"
							+ mOrderId + " offerId: " + search.getOfferId());
					apiu.ordersValuesUpdate(customer.getCustomerId(), mOrderId,
							search.getOfferId(), "promo");
				}

			} else {
				// A result of -1 shows the generic message and -2 shows the server's error text.
				// Any other negative result is ignored.
				if (responseObject.result == -1) {
					Toast.makeText(mContext, mContext.getString(R.string.error_msg),
							Toast.LENGTH_LONG).show();
				} else if (responseObject.result == -2) {
					Toast.makeText(mContext,
							mContext.getString(R.string.error) + "\n"
									+ responseObject.error, Toast.LENGTH_LONG).show();
				}
			}

			// An offer changes the total, so points already spent are reset to the new full cost
			// and re-checked against the cap.
			if (search.getRewardPointsSpent() > 0) {
				mRewardPointsApplied = search.getSubTotalPlusFee(mOrderId)
						* search.getRewardPointsSpendRateOutbound();
				checkAndAdjustRewardPoints(mRewardPointsApplied);
			}

		}

	}// \promoCodeApply

	// ///////////////////////////////////////////////////////////
	// Reward points add - step 1
	// ///////////////////////////////////////////////////////////
	public void rewardPointsApply(int result, int step, float handlingFee) {

		// Validates first. Only a passing check, which returns false, continues to the server
		// stages.
		float spend = mRewardPointsApplied;

		if (!checkAndAdjustRewardPoints(spend)) {

			Slog.d("gb", "rewardPointsApply: ok " + spend);

			// The check has stored the points, rounded to whole points and capped.

			Slog.d("GB_ORDER_ADD", "");

			// With no order yet, step 1 only redraws locally and the points are sent when the
			// order is added. With an order, its values are updated under the "rewards" tag.
			if (step == 1) {
				if (mOrderId == 0) {
					Log.d("GB_ORDER_ADD", "Step 1. Result: " + result);
					refreshDetails();
				} else {
					Slog.d("GB_ORDER_ADD", "ordersValuesUpdate() step 1. orderId:"
							+ mOrderId);
					apiu.ordersValuesUpdate(customer.getCustomerId(), mOrderId,
							search.getOfferId(), "rewards");
				}

			}

			// Step 2 records the stored points on the server, and step 3 redraws once that is
			// done.
			if (step == 2) {
				Slog.d("GB_ORDER_ADD", "ordersValuesUpdate() step 2. orderId:"
						+ mOrderId);
				apiu.ordersRewardPointsSpent(customer.getCustomerId(), mOrderId,
						search.getRewardPointsSpent(), search.getOfferId(), "rewards");
			}

			if (step == 3) {
				refreshDetails();
			}

		}

	}// \rewardPointsApply

	////////////////////////////////////////////////////////////
	private boolean checkAndAdjustRewardPoints(float rewardPointsDollars) {

		boolean error = false;
		String errorMsg = "";

		int rewardPoints = 0;

		// Round to whole points
		try {
			rewardPoints = Math.round(rewardPointsDollars);
		} catch (Exception e) {
			rewardPoints = 0;
			error = true;
			errorMsg += "" + " Enter an integer";
			Crashlytics.logException(e);
		}

		// not more than available
		if (rewardPoints > customer.getRewardPointsAvailable()) {
			rewardPoints = 0;
		}

		// For example, 5000 points on a cost of 42 at rate 100 are capped to 4200. The cast
		// truncates any fraction.
		if (rewardPoints > search.getSubTotalPlusFee(mOrderId)
				* search.getRewardPointsSpendRateOutbound()) {
			rewardPoints = (int) (search.getSubTotalPlusFee(mOrderId) * search
					.getRewardPointsSpendRateOutbound());
			Slog.d("//////////////////////////////////////////// booking total: "
					+ search.getSubTotalPlusFee(mOrderId) + " rate: "
					+ search.getRewardPointsSpendRateOutbound() + " *** " + rewardPoints);
		}

		// Check if in divisible increments

		float divisible = search.getRewardPointsSpendRateOutbound() / 100;
		// Float remainder: at rate 250 the step is 2.5, so 4201 leaves 1 and fails, while 4200
		// passes.
		if (rewardPoints % divisible > 0) {
			error = true;
			errorMsg += mContext.getString(R.string.reward_points_divisible_error) + " "
					+ divisible + " (" + rewardPoints + ")";
		}

		if (error) {
			Toast.makeText(mContext, mContext.getString(R.string.error) + "\n" + errorMsg,
					Toast.LENGTH_LONG).show();
			Slog.d("Error", errorMsg);
		} else {
			// Stores the adjusted value in both the field and the SearchObject, which the totals
			// and the server calls read.
			vRewardPointsUseEdittext.setText("" + rewardPoints);
			search.setRewardPointsSpent(rewardPoints);
		}

		return error;
	}

	/**
	 * Only logs the spinner's tag. The payment-cards branch does nothing, and the selection is
	 * read directly from the spinner when needed.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			Slog.d("Spinner tag: " + parent.getTag().toString());

			if ("payment_cards".equals(parent.getTag().toString())) {
			}

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	public void setOrderId(int orderId) {
		mOrderId = orderId;
	}

	public interface AuthorizeClickListener {
		public void onAuthorizeClick(String orderId);
	}

	public interface ApplyPromoCodeListener {
		public void onApplyPromoCodeClick(String promoCode, String module);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void resetSearchValues() {
		if (!search.isRoundTrip()) {
			search.setDepartureIdInbound(0);
			search.setPoPriceInbound(0);
			search.setPoRefundableInbound(false);
		}

		search.setOfferCode("");
		search.setOfferId(0);
		search.setDiscount(0);

		search.setRewardPointsSpent(0);

	}

	// ///////////////////////////////////////////////////////////
	// Return errors
	// ///////////////////////////////////////////////////////////
	private boolean getErrors() {

		boolean error = false;
		boolean paymentCardError = false;
		String errorMsg = "";

		Drawable exclaimImage = getResources().getDrawable(R.drawable.exclaimation_mark);
		exclaimImage.setBounds(new Rect(0, 0, 30, 30));

		// First name
		if (vFirstNameEdittext.getText().toString().trim().length() < 1
				|| vFirstNameEdittext.getText().toString().trim().length() > 150) {
			error = true;
			vFirstNameEdittext.setError(
					getResources().getString(R.string.traveler_first_name_error),
					exclaimImage);
		}

		// Last name
		if (vLastNameEdittext.getText().toString().trim().length() < 1
				|| vLastNameEdittext.getText().toString().trim().length() > 150) {
			error = true;
			vLastNameEdittext.setError(
					getResources().getString(R.string.traveler_last_name_error),
					exclaimImage);
		}

		// Payment card
		int paymentCardIdInt = 0;

		// A card is needed only when something is left to pay. A total fully covered by points
		// skips this check.
		if (search.getBookingTotal(mOrderId) > 0) {
			if (vSpinPaymentCards.getCount() > 0) {
				paymentCardIdInt = paymentCardIds
						.get(vSpinPaymentCards.getSelectedItemPosition());
			}

			// An empty spinner or a stored id of 0 or less counts as no card.
			if (paymentCardIdInt <= 0) {
				error = true;
				paymentCardError = true;
				errorMsg += getResources().getString(R.string.payment_card_invalid_error);
			}
		}

		// Only the payment card error is shown as a toast
		if (paymentCardError) {
			Toast.makeText(mContext, mContext.getString(R.string.error) + "\n" + errorMsg,
					Toast.LENGTH_LONG).show();
		}

		return error;
	}// \getErrors

	@Override
	public void onPause() {
		super.onPause();

		// Hides the keyboard when the fragment stops being active, just as after a click.
		View viewCurrent = ((Activity) mContext).getCurrentFocus();
		if (viewCurrent != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(viewCurrent.getWindowToken(), 0);
		}
	}

	// ///////////////////////////////////////////////////////////
	// Overrides
	// ///////////////////////////////////////////////////////////
	@Override
	public void onStart() {
		super.onStart();
	}

}
