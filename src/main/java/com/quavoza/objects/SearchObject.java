/*
 * Keeps one trip search and its price quote (route, dates, travelers, per-leg prices and fees,
 * discount, reward points) in the app's private preference file "MyPrefsFile", so every instance
 * built on the same app shares the same values. The plain getters re-read their key and overwrite
 * the matching field, and each single-value setter writes the field and commits at once, so the
 * fields only cache what is stored. setValuesFromPrefs and setPrefsFromValues move the whole set
 * between fields and storage in one step. The date getters clamp stored dates against today's
 * midnight in US/Eastern and write the result back. getBookingTotal builds on getSubTotalPlusFee,
 * which adds getBookingFeesTotal and subtracts getDiscount, and then subtracts
 * getRewardPointsSpentValue, rounding each result to cents half-up.
 */
package com.quavoza.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavoza.Slog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Because getters re-read the file, a value committed through one instance is returned by the next
 * getter call on any other instance that uses the same file.
 */
public class SearchObject implements Parcelable {

    /**
     * Fee totals and the two trip dates; the dates are epoch milliseconds, as stored under
     * DATE_DEPART and DATE_RETURN.
     */
    private float bookingFeesTotal;
    private float orderFeeOutbound;
    private float orderFeeInbound;
    private float serviceChargeOutbound;
    private float serviceChargeInbound;
    private long dateDepart;
    private long dateReturn;

    /**
     * Preference keys, each naming one entry in the shared file. Getters, setters,
     * setValuesFromPrefs and setPrefsFromValues must use the same key for a value, or it is read
     * back as its default.
     */
    public static final String WHEELCHAIR = "wheelchair";
    public static final String WHEELCHAIR_USERS = "wheelchair_users";
    public static final String ORIGIN_ID = "origin_id";
    public static final String ORIGIN_NAME = "origin_name";
    public static final String DESTINATION_NAME = "destination_name";
    public static final String DESTINATION_ID = "destination_id";
    public static final String ROUND_TRIP = "round_trip";
    public static final String DATE_DEPART = "date_depart";
    public static final String DATE_RETURN = "date_return";
    public static final String TRAVELERS = "travelers";
    public static final String DISCOUNT = "discount";
    public static final String SUB_TOTAL = "sub_total";
    public static final String BOOKING_FEES_TOTAL = "booking_fees_total";
    public static final String BOOKING_TOTAL = "booking_total";
    public static final String PRICE_OUTBOUND = "price_outbound";
    public static final String ORDER_FEE_OUTBOUND = "order_fee_outbound";
    public static final String SERVICE_CHARGE_OUTBOUND = "service_charge_outbound";
    public static final String PRICE_INBOUND = "price_inbound";
    public static final String ORDER_FEE_INBOUND = "order_fee_inbound";
    public static final String SERVICE_CHARGE_INBOUND = "service_charge_inbound";
    public static final String DEPARTURE_ID_OUTBOUND = "departure_id_outbound";
    public static final String DEPARTURE_ID_INBOUND = "departure_id_inbound";
    public static final String DEPARTURE_TIME_OUTBOUND = "departure_time_outbound";
    public static final String DEPARTURE_TIME_INBOUND = "departure_time_inbound";
    public static final String OFFER_ID = "offer_id";
    public static final String OFFER_CODE = "offer_code";
    public static final String REWARDPOINTS_SPENT = "rewardpoints_spent";
    public static final String REWARDPOINTS_EARN_RATE_OUTBOUND = "rewardpoints_earn_rate_outbound";
    public static final String REWARDPOINTS_EARN_RATE_INBOUND = "rewardpoints_earn_rate_inbound";
    public static final String REWARDPOINTS_SPEND_RATE_OUTBOUND = "rewardpoints_spend_rate_outbound";
    public static final String REWARDPOINTS_SPEND_RATE_INBOUND = "rewardpoints_spend_rate_inbound";

    /**
     * Keys for a second set of per-leg values under the po prefix. getSubTotal and
     * getSubTotalPlusFee price from PO_PRICE_OUTBOUND and PO_PRICE_INBOUND, not from
     * PRICE_OUTBOUND and PRICE_INBOUND.
     */
    public static final String PO_CATEGORY_OUTBOUND = "po_category_outbound";
    public static final String PO_CATEGORY_INBOUND = "po_category_inbound";
    public static final String PO_TAX_OUTBOUND = "po_tax_outbound";
    public static final String PO_TAX_INBOUND = "po_tax_inbound";
    public static final String PO_SERVICE_CHARGE_OUTBOUND = "po_service_charge_outbound";
    public static final String PO_SERVICE_CHARGE_INBOUND = "po_service_charge_inbound";
    public static final String PO_LISTING_ORDER_OUTBOUND = "po_listing_order_outbound";
    public static final String PO_LISTING_ORDER_INBOUND = "po_listing_order_inbound";
    public static final String PO_REFUNDABLE_OUTBOUND = "po_refundable_outbound";
    public static final String PO_REFUNDABLE_INBOUND = "po_refundable_inbound";
    public static final String PO_SCHEDULE_ITEM_ID_OUTBOUND = "po_schedule_item_id_outbound";
    public static final String PO_SCHEDULE_ITEM_ID_INBOUND = "po_schedule_item_id_inbound";
    public static final String PO_PRICE_OUTBOUND = "po_price_outbound";
    public static final String PO_PRICE_INBOUND = "po_price_inbound";
    public static final String PO_TITLE_OUTBOUND = "po_title_outbound";
    public static final String PO_TITLE_INBOUND = "po_title_inbound";
    public static final String PO_TYPE_OUTBOUND = "po_type_outbound";
    public static final String PO_TYPE_INBOUND = "po_type_inbound";

    /**
     * Cached copies of stored values. A field reflects storage only after its getter or
     * setValuesFromPrefs has run; until then it holds the Java default (0, false or null).
     */
    private int originId;
    private String originName;
    private int destinationId;
    private String destinationName;
    private boolean roundTrip;
    private int travelers;
    private boolean wheelchair;
    private int wheelchairUsers;
    private float priceOutbound;
    private float priceInbound;
    private int departureIdOutbound;
    private int departureIdInbound;
    private String departureTimeOutbound;
    private String departureTimeInbound;
    private int offerId;
    private String offerCode;
    private float discount;
    private float subTotal;
    private float bookingTotal;
    private int rewardPointsSpent;
    private float rewardPointsEarnRateOutbound;
    private float rewardPointsEarnRateInbound;
    private float rewardPointsSpendRateOutbound;
    private float rewardPointsSpendRateInbound;

    private String poCategoryOutbound;
    private String poCategoryInbound;
    private float poPriceOutbound;
    private float poPriceInbound;
    private float poTaxOutbound;
    private float poTaxInbound;
    private float poServiceChargeOutbound;
    private float poServiceChargeInbound;
    private int poListingOrderOutbound;
    private int poListingOrderInbound;
    private boolean poRefundableOutbound;
    private boolean poRefundableInbound;
    private int poScheduleItemIdOutbound;
    private int poScheduleItemIdInbound;
    private String poTitleOutbound;
    private String poTitleInbound;
    private String poTypeOutbound;
    private String poTypeInbound;

    /**
     * One editor is opened per instance and reused by every single-value setter. Each of those
     * setters commits right away, so no write waits for a later call.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    /**
     * Kept so that setValuesFromPrefs and setPrefsFromValues can reopen the same preference file.
     */
    private Context mContext;

    /**
     * Only opens storage. Fields stay at Java defaults until a getter or setValuesFromPrefs fills
     * them, which matters before setPrefsFromValues is called.
     */
    public SearchObject(Context c) {
        mContext = c;
        settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * With setValues true every field is loaded at once, so a later setPrefsFromValues writes back
     * real values instead of overwriting stored data with defaults.
     */
    public SearchObject(Context c, boolean setValues) {
        mContext = c;
        settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        if (setValues) {
            setValuesFromPrefs();
        }
    }

    /**
     * Defaults to 1 when nothing is stored. getStartStationIds and getEndStationIds use the same
     * default, paired with 2 for the destination.
     */
    public int getOriginId() {
        originId = settings.getInt(ORIGIN_ID, 1);
        return originId;
    }

    /**
     * commit writes synchronously before returning; every single-value setter below follows the
     * same put-then-commit pattern.
     */
    public void setOriginId(int originId) {
        this.originId = originId;
        editor.putInt(ORIGIN_ID, this.originId);
        editor.commit();
    }

    public int getDestinationId() {
        destinationId = settings.getInt(DESTINATION_ID, 2);
        return destinationId;
    }

    public void setDestinationId(int destinationId) {
        this.destinationId = destinationId;
        editor.putInt(DESTINATION_ID, this.destinationId);
        editor.commit();
    }

    /**
     * Decides whether inbound fees count in getBookingFeesTotal and whether the station id strings
     * carry a second leg.
     */
    public boolean isRoundTrip() {
        roundTrip = settings.getBoolean(ROUND_TRIP, false);
        return roundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
        editor.putBoolean(ROUND_TRIP, this.roundTrip);
        editor.commit();
    }

    // Moves a stored departure date that lies before today (US Eastern) up to today.
    public long getDateDepart() {
        // Today's midnight in US/Eastern, built by zeroing the time fields of the current instant
        // as seen in that zone.
        Calendar calNY = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        calNY.set(Calendar.HOUR_OF_DAY, 0);
        calNY.set(Calendar.MINUTE, 0);
        calNY.set(Calendar.SECOND, 0);
        calNY.set(Calendar.MILLISECOND, 0);
        Date today = calNY.getTime();
        dateDepart = settings.getLong(DATE_DEPART, new Date().getTime());
        // The stored date is truncated in the device's default time zone while today comes from
        // US/Eastern, so the two midnights compared can lie in different zones. Only this
        // truncated copy is compared; a date that is kept is returned with its original time of
        // day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateDepart);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Example: a stored date of yesterday 15:00 truncates to yesterday's midnight, is before
        // today, and becomes today's Eastern midnight. A stored date of tomorrow 15:00 is returned
        // unchanged.
        if (cal.before(calNY)) {
            dateDepart = today.getTime();
        } else {
            Slog.d("Depart date was after today: " + cal.getTime().getDate());
        }
        // Written back even when unchanged, so calling this getter also commits, and a past date
        // is replaced in storage, not only in the returned value.
        editor.putLong(DATE_DEPART, dateDepart);
        editor.commit();
        return dateDepart;
    }

    /**
     * Stored as given; clamping to today happens only on the next getDateDepart or getDateReturn.
     */
    public void setDateDepart(long dateDepart) {
        this.dateDepart = dateDepart;
        editor.putLong(DATE_DEPART, this.dateDepart);
        editor.commit();
    }

    /**
     * Clamps the stored return date twice, first to today's Eastern midnight if it is in the past,
     * then to the raw stored departure if it falls before that, and writes the result back.
     */
    public long getDateReturn() {
        Calendar calNY = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        calNY.set(Calendar.HOUR_OF_DAY, 0);
        calNY.set(Calendar.MINUTE, 0);
        calNY.set(Calendar.SECOND, 0);
        calNY.set(Calendar.MILLISECOND, 0);
        Date today = calNY.getTime();
        // The departure is read raw here, not through getDateDepart, so a past departure is not
        // moved to today first. This call also overwrites the dateDepart field.
        dateDepart = settings.getLong(DATE_DEPART, new Date().getTime());
        Calendar calDepart = Calendar.getInstance();
        calDepart.setTimeInMillis(dateDepart);
        calDepart.set(Calendar.HOUR_OF_DAY, 0);
        calDepart.set(Calendar.MINUTE, 0);
        calDepart.set(Calendar.SECOND, 0);
        calDepart.set(Calendar.MILLISECOND, 0);
        Calendar calReturn = Calendar.getInstance();
        // The fallback is the current field value. On a fresh instance that is 0, a 1970 date that
        // the next check moves to today; after setValuesFromPrefs with no stored return it is
        // tomorrow.
        dateReturn = settings.getLong(DATE_RETURN, dateReturn);
        calReturn.setTimeInMillis(dateReturn);
        calReturn.set(Calendar.HOUR_OF_DAY, 0);
        calReturn.set(Calendar.MINUTE, 0);
        calReturn.set(Calendar.SECOND, 0);
        calReturn.set(Calendar.MILLISECOND, 0);
        if (calReturn.before(calNY)) {
            dateReturn = today.getTime();
        }
        // Both checks test calReturn, the original truncated return, not the already clamped
        // value. Example: return stored as yesterday, departure three days ahead: the first check
        // gives today, the second also fires and gives the departure. With the departure five days
        // ago, only the first fires and today is returned.
        if (calReturn.before(calDepart)) {
            dateReturn = dateDepart;
        }
        editor.putLong(DATE_RETURN, dateReturn);
        editor.commit();
        return dateReturn;
    }

    /**
     * No check against the departure here; ordering is enforced only when getDateReturn runs.
     */
    public void setDateReturn(long dateReturn) {
        this.dateReturn = dateReturn;
        editor.putLong(DATE_RETURN, this.dateReturn);
        editor.commit();
    }

    /**
     * Defaults to 1; every per-traveler multiplication in the pricing methods reads this key with
     * the same default.
     */
    public int getTravelers() {
        travelers = settings.getInt(TRAVELERS, 1);
        return travelers;
    }

    public void setTravelers(int travelers) {
        this.travelers = travelers;
        editor.putInt(TRAVELERS, this.travelers);
        editor.commit();
    }

    public boolean isWheelchair() {
        wheelchair = settings.getBoolean(WHEELCHAIR, false);
        return wheelchair;
    }

    public void setWheelchair(boolean wheelchair) {
        this.wheelchair = wheelchair;
        editor.putBoolean(WHEELCHAIR, this.wheelchair);
        editor.commit();
    }

    public int getWheelchairUsers() {
        wheelchairUsers = settings.getInt(WHEELCHAIR_USERS, 0);
        return wheelchairUsers;
    }

    public void setWheelchairUsers(int wheelchairUsers) {
        this.wheelchairUsers = wheelchairUsers;
        editor.putInt(WHEELCHAIR_USERS, this.wheelchairUsers);
        editor.commit();
    }

    /**
     * The default here matches the one in setValuesFromPrefs, so both paths give the same name
     * when nothing is stored.
     */
    public String getOriginName() {
        originName = settings.getString(ORIGIN_NAME, "Manhattan");
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
        editor.putString(ORIGIN_NAME, this.originName);
        editor.commit();
    }

    public String getDestinationName() {
        destinationName = settings.getString(DESTINATION_NAME, "Cambridge, MA");
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
        editor.putString(DESTINATION_NAME, this.destinationName);
        editor.commit();
    }

    /**
     * Reads PRICE_OUTBOUND, which the subtotal methods do not use; they price from
     * PO_PRICE_OUTBOUND.
     */
    public float getPriceOutbound() {
        priceOutbound = settings.getFloat(PRICE_OUTBOUND, 0.0f);
        return priceOutbound;
    }

    public void setPriceOutbound(float priceOutbound) {
        this.priceOutbound = priceOutbound;
        editor.putFloat(PRICE_OUTBOUND, this.priceOutbound);
        editor.commit();
    }

    /**
     * One of the two order fees compared in getBookingFeesTotal; on a round trip only the larger
     * of the pair is charged.
     */
    public float getOrderFeeOutbound() {
        orderFeeOutbound = settings.getFloat(ORDER_FEE_OUTBOUND, 0.0f);
        return orderFeeOutbound;
    }

    public void setOrderFeeOutbound(float orderFeeOutbound) {
        this.orderFeeOutbound = orderFeeOutbound;
        editor.putFloat(ORDER_FEE_OUTBOUND, this.orderFeeOutbound);
        editor.commit();
    }

    /**
     * Charged once per traveler on the outbound leg by getBookingFeesTotal.
     */
    public float getServiceChargeOutbound() {
        serviceChargeOutbound = settings.getFloat(SERVICE_CHARGE_OUTBOUND, 0.0f);
        return serviceChargeOutbound;
    }

    public void setServiceChargeOutbound(float serviceChargeOutbound) {
        this.serviceChargeOutbound = serviceChargeOutbound;
        editor.putFloat(SERVICE_CHARGE_OUTBOUND, this.serviceChargeOutbound);
        editor.commit();
    }

    public float getPriceInbound() {
        priceInbound = settings.getFloat(PRICE_INBOUND, 0.0f);
        return priceInbound;
    }

    public void setPriceInbound(float priceInbound) {
        this.priceInbound = priceInbound;
        editor.putFloat(PRICE_INBOUND, this.priceInbound);
        editor.commit();
    }

    public float getOrderFeeInbound() {
        orderFeeInbound = settings.getFloat(ORDER_FEE_INBOUND, 0.0f);
        return orderFeeInbound;
    }

    public void setOrderFeeInbound(float orderFeeInbound) {
        this.orderFeeInbound = orderFeeInbound;
        editor.putFloat(ORDER_FEE_INBOUND, this.orderFeeInbound);
        editor.commit();
    }

    /**
     * Charged once per traveler on the inbound leg, and only when isRoundTrip is true.
     */
    public float getServiceChargeInbound() {
        serviceChargeInbound = settings.getFloat(SERVICE_CHARGE_INBOUND, 0.0f);
        return serviceChargeInbound;
    }

    public void setServiceChargeInbound(float serviceChargeInbound) {
        this.serviceChargeInbound = serviceChargeInbound;
        editor.putFloat(SERVICE_CHARGE_INBOUND, this.serviceChargeInbound);
        editor.commit();
    }

    /**
     * The only earn rate getRewardPointsEarnedTotal uses, applied to the whole subtotal, inbound
     * leg included.
     */
    public float getRewardPointsEarnRateOutbound() {
        rewardPointsEarnRateOutbound = settings.getFloat(REWARDPOINTS_EARN_RATE_OUTBOUND, 0.0f);
        return rewardPointsEarnRateOutbound;
    }

    public void setRewardPointsEarnRateOutbound(float rewardPointsEarnRateOutbound) {
        this.rewardPointsEarnRateOutbound = rewardPointsEarnRateOutbound;
        editor.putFloat(REWARDPOINTS_EARN_RATE_OUTBOUND, this.rewardPointsEarnRateOutbound);
        editor.commit();
    }

    public float getRewardPointsSpendRateInbound() {
        rewardPointsSpendRateInbound = settings.getFloat(REWARDPOINTS_SPEND_RATE_INBOUND, 0.0f);
        return rewardPointsSpendRateInbound;
    }

    public void setRewardPointsSpendRateInbound(float rewardPointsSpendRateInbound) {
        this.rewardPointsSpendRateInbound = rewardPointsSpendRateInbound;
        editor.putFloat(REWARDPOINTS_SPEND_RATE_INBOUND, this.rewardPointsSpendRateInbound);
        editor.commit();
    }

    /**
     * getRewardPointsSpentValue divides spent points by this outbound rate; the inbound spend rate
     * is stored but not read there.
     */
    public float getRewardPointsSpendRateOutbound() {
        rewardPointsSpendRateOutbound = settings.getFloat(REWARDPOINTS_SPEND_RATE_OUTBOUND, 0.0f);
        return rewardPointsSpendRateOutbound;
    }

    public void setRewardPointsSpendRateOutbound(float rewardPointsSpendRateOutbound) {
        this.rewardPointsSpendRateOutbound = rewardPointsSpendRateOutbound;
        editor.putFloat(REWARDPOINTS_SPEND_RATE_OUTBOUND, this.rewardPointsSpendRateOutbound);
        editor.commit();
    }

    public float getRewardPointsEarnRateInbound() {
        rewardPointsEarnRateInbound = settings.getFloat(REWARDPOINTS_EARN_RATE_INBOUND, 0.0f);
        return rewardPointsEarnRateInbound;
    }

    public void setRewardPointsEarnRateInbound(float rewardPointsEarnRateInbound) {
        this.rewardPointsEarnRateInbound = rewardPointsEarnRateInbound;
        editor.putFloat(REWARDPOINTS_EARN_RATE_INBOUND, this.rewardPointsEarnRateInbound);
        editor.commit();
    }

    public int getOfferId() {
        offerId = settings.getInt(OFFER_ID, 0);
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
        editor.putInt(OFFER_ID, this.offerId);
        editor.commit();
    }

    public String getOfferCode() {
        offerCode = settings.getString(OFFER_CODE, "");
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
        editor.putString(OFFER_CODE, this.offerCode);
        editor.commit();
    }

    public int getDepartureIdOutbound() {
        departureIdOutbound = settings.getInt(DEPARTURE_ID_OUTBOUND, 0);
        return departureIdOutbound;
    }

    public void setDepartureIdOutbound(int departureIdOutbound) {
        this.departureIdOutbound = departureIdOutbound;
        editor.putInt(DEPARTURE_ID_OUTBOUND, this.departureIdOutbound);
        editor.commit();
    }

    /**
     * getDepartureIds and getTicketTypes treat only an inbound id above 0 as a second leg, so the
     * default 0 means one leg.
     */
    public int getDepartureIdInbound() {
        departureIdInbound = settings.getInt(DEPARTURE_ID_INBOUND, 0);
        return departureIdInbound;
    }

    public void setDepartureIdInbound(int departureIdInbound) {
        this.departureIdInbound = departureIdInbound;
        editor.putInt(DEPARTURE_ID_INBOUND, this.departureIdInbound);
        editor.commit();
    }

    /**
     * Whole points from the rounded subtotal times the outbound earn rate, floored. Example:
     * subtotal 39.97 at rate 2 gives 79.94, floored to 79. Each call reruns the full subtotal
     * calculation.
     */
    public int getRewardPointsEarnedTotal() {
        rewardPointsEarnRateOutbound = settings.getFloat(REWARDPOINTS_EARN_RATE_OUTBOUND, 0.0f);
        return (int) Math.floor(getSubTotal() * rewardPointsEarnRateOutbound);
    }

    /**
     * Fare before fees: each leg's price times travelers, rounded to cents, summed, minus the
     * discount and rounded again. Both legs are always added and isRoundTrip is not consulted, so
     * the inbound leg adds nothing only when PO_PRICE_INBOUND is 0.
     */
    public float getSubTotal() {
        travelers = settings.getInt(TRAVELERS, 1);
        // Loads the po prices into priceOutbound and priceInbound, so after this call those fields
        // hold po prices; a later setPrefsFromValues would store them under PRICE_OUTBOUND and
        // PRICE_INBOUND.
        priceOutbound = settings.getFloat(PO_PRICE_OUTBOUND, 0.0f);
        priceInbound = settings.getFloat(PO_PRICE_INBOUND, 0.0f);

        float outbound = travelers * priceOutbound;
        float inbound = travelers * priceInbound;
        // BigDecimal is built from Float.toString so it starts from the short decimal form rather
        // than the float's long binary expansion, then HALF_UP rounds a trailing 5 away from zero.
        // Example: 3 travelers at 14.99 give 44.97.
        BigDecimal outBD = new BigDecimal(Float.toString(outbound)).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal inBD = new BigDecimal(Float.toString(inbound)).setScale(2, BigDecimal.ROUND_HALF_UP);

        // The log line calls getDiscount, which rereads and logs the discount before the
        // subtraction below reads it again; the inbound figure logged is the unrounded product.
        Slog.d("travelers: " + travelers + " priceOutbound: " + priceOutbound + " priceInbound: " + priceInbound + " out " + outBD.floatValue() + " in: " + inbound + " getDiscount: " + getDiscount());

        // Example: 44.97 outbound, 0 inbound and discount 5 give 39.97. A discount larger than the
        // fares gives a negative result, since nothing clamps it.
        float total = outBD.floatValue() + inBD.floatValue() - getDiscount();
        BigDecimal fBD = new BigDecimal(Float.toString(total)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return fBD.floatValue();
    }

    /**
     * Final amount due: subtotal with fees, minus the cash value of spent reward points, rounded
     * to cents. Example: 44.97 plus 3.50 fees minus discount 5 gives 43.47; 200 points at a spend
     * rate of 100 are worth 2.00, leaving 41.47.
     */
    public float getBookingTotal(int bookingId) {
        float total = getSubTotalPlusFee(bookingId);
        total -= getRewardPointsSpentValue();
        BigDecimal fBD = new BigDecimal(Float.toString(total)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return fBD.floatValue();
    }

    /**
     * Same leg pricing as getSubTotal, with booking fees added before the discount is taken. The
     * fees are not rounded on their own, only the final sum. A positive bookingId uses the stored
     * BOOKING_FEES_TOTAL instead of recalculating.
     */
    public float getSubTotalPlusFee(int bookingId) {
        travelers = settings.getInt(TRAVELERS, 1);
        priceOutbound = settings.getFloat(PO_PRICE_OUTBOUND, 0.0f);
        priceInbound = settings.getFloat(PO_PRICE_INBOUND, 0.0f);

        float outbound = travelers * priceOutbound;
        float inbound = travelers * priceInbound;
        BigDecimal outBD = new BigDecimal(Float.toString(outbound)).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal inBD = new BigDecimal(Float.toString(inbound)).setScale(2, BigDecimal.ROUND_HALF_UP);

        Slog.d("travelers: " + travelers + " priceOutbound: " + priceOutbound + " priceInbound: " + priceInbound + " out " + outBD.floatValue() + " in: " + inbound + " getDiscount: " + getDiscount());

        float total = outBD.floatValue() + inBD.floatValue() + getBookingFeesTotal(bookingId) - getDiscount();
        BigDecimal fBD = new BigDecimal(Float.toString(total)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return fBD.floatValue();
    }

    /**
     * Comma-joined departure ids: outbound alone, or outbound then inbound when the inbound id is
     * above 0. Example: 12 and 0 give "12", 12 and 34 give "12,34". It depends on the inbound id,
     * not on isRoundTrip.
     */
    public String getDepartureIds() {
        departureIdOutbound = settings.getInt(DEPARTURE_ID_OUTBOUND, 0);
        departureIdInbound = settings.getInt(DEPARTURE_ID_INBOUND, 0);
        Slog.d("out: " + departureIdOutbound + " in: " + departureIdInbound);
        String outStr = String.valueOf(departureIdOutbound);
        if (departureIdInbound > 0) {
            outStr = departureIdOutbound + "," + departureIdInbound;
        }
        return outStr;
    }

    /**
     * Start station of each leg: the origin, plus the destination for the return leg on a round
     * trip. With the defaults 1 and 2 a round trip gives "1,2", while getEndStationIds gives
     * "2,1", so the two strings line up leg by leg.
     */
    public String getStartStationIds() {
        originId = settings.getInt(ORIGIN_ID, 1);
        destinationId = settings.getInt(DESTINATION_ID, 2);
        String outStr = String.valueOf(originId);
        if (isRoundTrip()) {
            outStr = originId + "," + destinationId;
        }
        return outStr;
    }

    /**
     * Mirror of getStartStationIds: the same position in both strings describes the same leg.
     */
    public String getEndStationIds() {
        originId = settings.getInt(ORIGIN_ID, 1);
        destinationId = settings.getInt(DESTINATION_ID, 2);
        String outStr = String.valueOf(destinationId);
        if (isRoundTrip()) {
            outStr = destinationId + "," + originId;
        }
        return outStr;
    }

    /**
     * Empty string when unset; the time is kept as stored text and never parsed here.
     */
    public String getDepartureTimeOutbound() {
        departureTimeOutbound = settings.getString(DEPARTURE_TIME_OUTBOUND, "");
        return departureTimeOutbound;
    }

    public void setDepartureTimeOutbound(String departureTimeOutbound) {
        this.departureTimeOutbound = departureTimeOutbound;
        editor.putString(DEPARTURE_TIME_OUTBOUND, this.departureTimeOutbound);
        editor.commit();
    }

    public String getDepartureTimeInbound() {
        departureTimeInbound = settings.getString(DEPARTURE_TIME_INBOUND, "");
        return departureTimeInbound;
    }

    public void setDepartureTimeInbound(String departureTimeInbound) {
        this.departureTimeInbound = departureTimeInbound;
        editor.putString(DEPARTURE_TIME_INBOUND, this.departureTimeInbound);
        editor.commit();
    }

    /**
     * Loads every field from the file with the same defaults the getters use, except that an
     * absent return date defaults to now plus one calendar day in the device's time zone. Unlike
     * getDateDepart and getDateReturn, no clamping is applied, so past dates load unchanged.
     */
    public void setValuesFromPrefs() {
        Date todaysDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(todaysDate);
        c.add(Calendar.DATE, 1);
        Date newDate = c.getTime();
        // Same file name and mode as the constructor, so this reads the same store as settings.
        SharedPreferences prefs = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        originId = prefs.getInt(ORIGIN_ID, 1);
        destinationId = prefs.getInt(DESTINATION_ID, 2);
        originName = prefs.getString(ORIGIN_NAME, "Manhattan");
        destinationName = prefs.getString(DESTINATION_NAME, "Cambridge, MA");
        roundTrip = prefs.getBoolean(ROUND_TRIP, false);
        dateDepart = prefs.getLong(DATE_DEPART, new Date().getTime());
        // Leaving dateReturn at tomorrow also changes getDateReturn, which falls back to this
        // field when DATE_RETURN is absent.
        dateReturn = prefs.getLong(DATE_RETURN, newDate.getTime());
        travelers = prefs.getInt(TRAVELERS, 1);
        wheelchair = prefs.getBoolean(WHEELCHAIR, false);
        wheelchairUsers = prefs.getInt(WHEELCHAIR_USERS, 0);

        priceOutbound = prefs.getFloat(PRICE_OUTBOUND, 0.0f);
        orderFeeOutbound = prefs.getFloat(ORDER_FEE_OUTBOUND, 0.0f);
        serviceChargeOutbound = prefs.getFloat(SERVICE_CHARGE_OUTBOUND, 0.0f);
        priceInbound = prefs.getFloat(PRICE_INBOUND, 0.0f);
        orderFeeInbound = prefs.getFloat(ORDER_FEE_INBOUND, 0.0f);
        serviceChargeInbound = prefs.getFloat(SERVICE_CHARGE_INBOUND, 0.0f);
        rewardPointsEarnRateOutbound = prefs.getFloat(REWARDPOINTS_EARN_RATE_OUTBOUND, 0.0f);
        rewardPointsEarnRateInbound = prefs.getFloat(REWARDPOINTS_EARN_RATE_INBOUND, 0.0f);
        rewardPointsSpendRateOutbound = prefs.getFloat(REWARDPOINTS_SPEND_RATE_OUTBOUND, 0.0f);
        rewardPointsSpendRateInbound = prefs.getFloat(REWARDPOINTS_SPEND_RATE_INBOUND, 0.0f);

        departureIdOutbound = prefs.getInt(DEPARTURE_ID_OUTBOUND, 0);
        departureIdInbound = prefs.getInt(DEPARTURE_ID_INBOUND, 0);

        offerId = prefs.getInt(OFFER_ID, 0);
        offerCode = prefs.getString(OFFER_CODE, "");
        discount = prefs.getFloat(DISCOUNT, 0.0f);
        // SUB_TOTAL is loaded, but getSubTotal computes its figure instead of reading this key.
        subTotal = prefs.getFloat(SUB_TOTAL, 0.0f);
        bookingFeesTotal = prefs.getFloat(BOOKING_FEES_TOTAL, 0.0f);
        rewardPointsSpent = prefs.getInt(REWARDPOINTS_SPENT, 0);

        poTitleOutbound = prefs.getString(PO_TITLE_OUTBOUND, "");
        poTitleInbound = prefs.getString(PO_TITLE_INBOUND, "");
        poTypeOutbound = prefs.getString(PO_TYPE_OUTBOUND, "");
        poTypeInbound = prefs.getString(PO_TYPE_INBOUND, "");
        poCategoryOutbound = prefs.getString(PO_CATEGORY_OUTBOUND, "");
        poCategoryInbound = prefs.getString(PO_CATEGORY_INBOUND, "");
        poPriceOutbound = prefs.getFloat(PO_PRICE_OUTBOUND, 0.0f);
        poPriceInbound = prefs.getFloat(PO_PRICE_INBOUND, 0.0f);
        poTaxOutbound = prefs.getFloat(PO_TAX_OUTBOUND, 0.0f);
        poTaxInbound = prefs.getFloat(PO_TAX_INBOUND, 0.0f);
        poServiceChargeOutbound = prefs.getFloat(PO_SERVICE_CHARGE_OUTBOUND, 0.0f);
        poServiceChargeInbound = prefs.getFloat(PO_SERVICE_CHARGE_INBOUND, 0.0f);
        poListingOrderOutbound = prefs.getInt(PO_LISTING_ORDER_OUTBOUND, 0);
        poListingOrderInbound = prefs.getInt(PO_LISTING_ORDER_INBOUND, 0);
        poRefundableOutbound = prefs.getBoolean(PO_REFUNDABLE_OUTBOUND, false);
        poRefundableInbound = prefs.getBoolean(PO_REFUNDABLE_INBOUND, false);
        poScheduleItemIdOutbound = prefs.getInt(PO_SCHEDULE_ITEM_ID_OUTBOUND, 0);
        poScheduleItemIdInbound = prefs.getInt(PO_SCHEDULE_ITEM_ID_INBOUND, 0);

        Slog.d("******************************** EDITOR GET departureIdOutbound" + departureIdOutbound);
    }

    /**
     * Writes every field in one batch with a single commit, so the stored set changes together. A
     * field that was never loaded still holds its Java default and overwrites the stored value, so
     * setValuesFromPrefs or the loading constructor should run first.
     */
    public void setPrefsFromValues() {
        // A fresh editor for this batch; it shadows the shared editor field.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();

        editor.putInt(ORIGIN_ID, originId);
        editor.putInt(DESTINATION_ID, destinationId);
        editor.putString(ORIGIN_NAME, originName);
        editor.putString(DESTINATION_NAME, destinationName);
        editor.putBoolean(ROUND_TRIP, roundTrip);
        editor.putLong(DATE_DEPART, dateDepart);
        editor.putLong(DATE_RETURN, dateReturn);
        editor.putInt(TRAVELERS, travelers);
        editor.putBoolean(WHEELCHAIR, wheelchair);
        editor.putInt(WHEELCHAIR_USERS, wheelchairUsers);

        editor.putFloat(PRICE_OUTBOUND, priceOutbound);
        editor.putFloat(ORDER_FEE_OUTBOUND, orderFeeOutbound);
        editor.putFloat(SERVICE_CHARGE_OUTBOUND, serviceChargeOutbound);
        editor.putFloat(PRICE_INBOUND, priceInbound);
        editor.putFloat(ORDER_FEE_INBOUND, orderFeeInbound);
        editor.putFloat(SERVICE_CHARGE_INBOUND, serviceChargeInbound);
        editor.putFloat(REWARDPOINTS_EARN_RATE_OUTBOUND, rewardPointsEarnRateOutbound);
        editor.putFloat(REWARDPOINTS_EARN_RATE_INBOUND, rewardPointsEarnRateInbound);
        editor.putFloat(REWARDPOINTS_SPEND_RATE_OUTBOUND, rewardPointsSpendRateOutbound);
        editor.putFloat(REWARDPOINTS_SPEND_RATE_INBOUND, rewardPointsSpendRateInbound);

        editor.putInt(DEPARTURE_ID_OUTBOUND, departureIdOutbound);
        editor.putInt(DEPARTURE_ID_INBOUND, departureIdInbound);

        editor.putInt(OFFER_ID, offerId);
        editor.putString(OFFER_CODE, offerCode);

        editor.putFloat(DISCOUNT, discount);
        editor.putFloat(SUB_TOTAL, subTotal);
        editor.putFloat(BOOKING_FEES_TOTAL, bookingFeesTotal);
        editor.putInt(REWARDPOINTS_SPENT, rewardPointsSpent);

        editor.putString(PO_TITLE_OUTBOUND, poTitleOutbound);
        editor.putString(PO_TITLE_INBOUND, poTitleInbound);
        editor.putString(PO_TYPE_OUTBOUND, poTypeOutbound);
        editor.putString(PO_TYPE_INBOUND, poTypeInbound);
        editor.putString(PO_CATEGORY_OUTBOUND, poCategoryOutbound);
        editor.putString(PO_CATEGORY_INBOUND, poCategoryInbound);
        editor.putFloat(PO_PRICE_OUTBOUND, poPriceOutbound);
        editor.putFloat(PO_PRICE_INBOUND, poPriceInbound);
        editor.putFloat(PO_TAX_OUTBOUND, poTaxOutbound);
        editor.putFloat(PO_TAX_INBOUND, poTaxInbound);
        editor.putFloat(PO_SERVICE_CHARGE_OUTBOUND, poServiceChargeOutbound);
        editor.putFloat(PO_SERVICE_CHARGE_INBOUND, poServiceChargeInbound);
        editor.putInt(PO_LISTING_ORDER_OUTBOUND, poListingOrderOutbound);
        editor.putInt(PO_LISTING_ORDER_INBOUND, poListingOrderInbound);
        editor.putBoolean(PO_REFUNDABLE_OUTBOUND, poRefundableOutbound);
        editor.putBoolean(PO_REFUNDABLE_INBOUND, poRefundableInbound);
        editor.putInt(PO_SCHEDULE_ITEM_ID_OUTBOUND, poScheduleItemIdOutbound);
        editor.putInt(PO_SCHEDULE_ITEM_ID_INBOUND, poScheduleItemIdInbound);

        // Nothing reaches the file until this commit, after which all keys are updated together.
        editor.commit();

        Slog.d("******************************** EDITOR PUT departureIdOutbound " + departureIdOutbound);
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Read by both subtotal methods, usually twice per call because their log lines call it too.
     */
    public float getDiscount() {
        discount = settings.getFloat(DISCOUNT, 0.0f);
        Slog.d("GB", "Discount get " + discount);
        return discount;
    }

    /**
     * Takes effect on the next subtotal or total call, since those reread DISCOUNT every time.
     */
    public void setDiscount(float discount) {
        Slog.d("GB", "Discount saved " + discount);
        this.discount = discount;
        editor.putFloat(DISCOUNT, this.discount);
        editor.commit();
        Slog.d("SET DISCOUNT: " + discount);
    }

    /**
     * Stored only: getSubTotal computes its value and does not read SUB_TOTAL back.
     */
    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
        editor.putFloat(SUB_TOTAL, this.subTotal);
        editor.commit();
    }

    /**
     * Points, not money; getRewardPointsSpentValue converts them using the outbound spend rate.
     */
    public int getRewardPointsSpent() {
        rewardPointsSpent = settings.getInt(REWARDPOINTS_SPENT, 0);
        return rewardPointsSpent;
    }

    public void setRewardPointsSpent(int rewardPointsSpent) {
        this.rewardPointsSpent = rewardPointsSpent;
        editor.putInt(REWARDPOINTS_SPENT, this.rewardPointsSpent);
        editor.commit();
    }

    // For an existing booking the stored total is used; otherwise the fees are computed.
    public float getBookingFeesTotal(int bookingId) {
        // Any bookingId of 0 or below takes the computed path, and the computed figure is not
        // saved to BOOKING_FEES_TOTAL.
        if (bookingId > 0) {
            bookingFeesTotal = settings.getFloat(BOOKING_FEES_TOTAL, 0.0f);
            return bookingFeesTotal;
        }

        // One order fee per booking: the outbound fee, or the inbound fee when it is larger on a
        // round trip, so the larger of the two applies, never their sum.
        float feeObTotal = getOrderFeeOutbound();
        if (isRoundTrip() && getOrderFeeInbound() > getOrderFeeOutbound()) {
            feeObTotal = getOrderFeeInbound();
        }
        // Service charges scale with travelers, inbound only on a round trip. Example: round trip,
        // order fees 2.00 and 2.50, service charges 1.00 and 1.25, 3 travelers: 2.50 + 3.00 + 3.75
        // = 9.25. Each getter call here rereads the file.
        feeObTotal = feeObTotal + (getServiceChargeOutbound() * getTravelers());
        if (isRoundTrip()) {
            feeObTotal = feeObTotal + (getServiceChargeInbound() * getTravelers());
        }
        Slog.d("getBookingFeesTotalCalc: " + isRoundTrip());
        Slog.d("getTravelers(): " + getTravelers());
        Slog.d("getServiceChargeOutbound(): " + getServiceChargeOutbound());
        Slog.d("getServiceChargeInbound(): " + getServiceChargeInbound());
        Slog.d("getOrderFeeOutbound(): " + getOrderFeeOutbound());
        Slog.d("getOrderFeeInbound(): " + getOrderFeeInbound());
        return feeObTotal;
    }

    /**
     * Read back only by getBookingFeesTotal when it gets a positive bookingId.
     */
    public void setBookingFeesTotal(float bookingFeesTotal) {
        this.bookingFeesTotal = bookingFeesTotal;
        editor.putFloat(BOOKING_FEES_TOTAL, this.bookingFeesTotal);
        editor.commit();
    }

    /**
     * Cash value of spent points: points divided by the outbound spend rate, rounded to cents.
     * Example: 250 points at rate 100 give 2.50.
     */
    public float getRewardPointsSpentValue() {
        int spent = settings.getInt(REWARDPOINTS_SPENT, 0);
        float oneAsPoints = settings.getFloat(REWARDPOINTS_SPEND_RATE_OUTBOUND, 0.0f);
        // A zero rate would otherwise make the division give Infinity, or NaN for 0 points, and
        // new BigDecimal rejects that string form with a NumberFormatException.
        if (oneAsPoints == 0.0f) {
            return 0.0f;
        }
        new BigDecimal(Float.toString(oneAsPoints)).setScale(2, BigDecimal.ROUND_HALF_UP);
        // spent is an int widened to float, so the division keeps its fraction.
        float total = spent / oneAsPoints;
        BigDecimal fBD = new BigDecimal(Float.toString(total)).setScale(2, BigDecimal.ROUND_HALF_UP);
        Slog.d("rps value: " + fBD.floatValue());
        return fBD.floatValue();
    }

    /**
     * The po getters share one pattern: reread the key, log the value, return it. Their setters
     * commit at once like the rest of the class.
     */
    public String getPoTitleOutbound() {
        poTitleOutbound = settings.getString(PO_TITLE_OUTBOUND, "");
        Slog.d("GB", "Discount get " + poTitleOutbound);
        return poTitleOutbound;
    }

    public void setPoTitleOutbound(String poTitleOutbound) {
        this.poTitleOutbound = poTitleOutbound;
        editor.putString(PO_TITLE_OUTBOUND, this.poTitleOutbound);
        editor.commit();
    }

    public String getPoTitleInbound() {
        poTitleInbound = settings.getString(PO_TITLE_INBOUND, "");
        Slog.d("GB", "Discount get " + poTitleInbound);
        return poTitleInbound;
    }

    public void setPoTitleInbound(String poTitleInbound) {
        this.poTitleInbound = poTitleInbound;
        editor.putString(PO_TITLE_INBOUND, this.poTitleInbound);
        editor.commit();
    }

    public String getPoTypeOutbound() {
        poTypeOutbound = settings.getString(PO_TYPE_OUTBOUND, "");
        Slog.d("GB", "Discount get " + poTypeOutbound);
        return poTypeOutbound;
    }

    public void setPoTypeOutbound(String poTypeOutbound) {
        this.poTypeOutbound = poTypeOutbound;
        editor.putString(PO_TYPE_OUTBOUND, this.poTypeOutbound);
        editor.commit();
    }

    public String getPoTypeInbound() {
        poTypeInbound = settings.getString(PO_TYPE_INBOUND, "");
        Slog.d("GB", "Discount get " + poTypeInbound);
        return poTypeInbound;
    }

    public void setPoTypeInbound(String poTypeInbound) {
        this.poTypeInbound = poTypeInbound;
        editor.putString(PO_TYPE_INBOUND, this.poTypeInbound);
        editor.commit();
    }

    public String getPoCategoryOutbound() {
        poCategoryOutbound = settings.getString(PO_CATEGORY_OUTBOUND, "");
        Slog.d("GB", "Discount get " + poCategoryOutbound);
        return poCategoryOutbound;
    }

    public void setPoCategoryOutbound(String poCategoryOutbound) {
        this.poCategoryOutbound = poCategoryOutbound;
        editor.putString(PO_CATEGORY_OUTBOUND, this.poCategoryOutbound);
        editor.commit();
    }

    public String getPoCategoryInbound() {
        poCategoryInbound = settings.getString(PO_CATEGORY_INBOUND, "");
        Slog.d("GB", "Discount get " + poCategoryInbound);
        return poCategoryInbound;
    }

    public void setPoCategoryInbound(String poCategoryInbound) {
        this.poCategoryInbound = poCategoryInbound;
        editor.putString(PO_CATEGORY_INBOUND, this.poCategoryInbound);
        editor.commit();
    }

    /**
     * The price the subtotal methods multiply by travelers for the outbound leg.
     */
    public float getPoPriceOutbound() {
        poPriceOutbound = settings.getFloat(PO_PRICE_OUTBOUND, 0.0f);
        Slog.d("GB", "Discount get " + poPriceOutbound);
        return poPriceOutbound;
    }

    public void setPoPriceOutbound(float poPriceOutbound) {
        this.poPriceOutbound = poPriceOutbound;
        editor.putFloat(PO_PRICE_OUTBOUND, this.poPriceOutbound);
        editor.commit();
    }

    /**
     * The price the subtotal methods multiply by travelers for the inbound leg; it is added even
     * on a one-way trip if nonzero.
     */
    public float getPoPriceInbound() {
        poPriceInbound = settings.getFloat(PO_PRICE_INBOUND, 0.0f);
        Slog.d("GB", "Discount get " + poPriceInbound);
        return poPriceInbound;
    }

    public void setPoPriceInbound(float poPriceInbound) {
        this.poPriceInbound = poPriceInbound;
        editor.putFloat(PO_PRICE_INBOUND, this.poPriceInbound);
        editor.commit();
    }

    /**
     * None of the totals computed in this class read this value.
     */
    public float getPoTaxOutbound() {
        poTaxOutbound = settings.getFloat(PO_TAX_OUTBOUND, 0.0f);
        Slog.d("GB", "Discount get " + poTaxOutbound);
        return poTaxOutbound;
    }

    public void setPoTaxOutbound(float poTaxOutbound) {
        this.poTaxOutbound = poTaxOutbound;
        editor.putFloat(PO_TAX_OUTBOUND, this.poTaxOutbound);
        editor.commit();
    }

    public float getPoTaxInbound() {
        poTaxInbound = settings.getFloat(PO_TAX_INBOUND, 0.0f);
        Slog.d("GB", "Discount get " + poTaxInbound);
        return poTaxInbound;
    }

    public void setPoTaxInbound(float poTaxInbound) {
        this.poTaxInbound = poTaxInbound;
        editor.putFloat(PO_TAX_INBOUND, this.poTaxInbound);
        editor.commit();
    }

    /**
     * Separate from SERVICE_CHARGE_OUTBOUND, which is the charge getBookingFeesTotal applies per
     * traveler.
     */
    public float getPoServiceChargeOutbound() {
        poServiceChargeOutbound = settings.getFloat(PO_SERVICE_CHARGE_OUTBOUND, 0.0f);
        Slog.d("GB", "Discount get " + poServiceChargeOutbound);
        return poServiceChargeOutbound;
    }

    public void setPoServiceChargeOutbound(float poServiceChargeOutbound) {
        this.poServiceChargeOutbound = poServiceChargeOutbound;
        editor.putFloat(PO_SERVICE_CHARGE_OUTBOUND, this.poServiceChargeOutbound);
        editor.commit();
    }

    public float getPoServiceChargeInbound() {
        poServiceChargeInbound = settings.getFloat(PO_SERVICE_CHARGE_INBOUND, 0.0f);
        Slog.d("GB", "Discount get " + poServiceChargeInbound);
        return poServiceChargeInbound;
    }

    public void setPoServiceChargeInbound(float poServiceChargeInbound) {
        this.poServiceChargeInbound = poServiceChargeInbound;
        editor.putFloat(PO_SERVICE_CHARGE_INBOUND, this.poServiceChargeInbound);
        editor.commit();
    }

    public int getPoListingOrderOutbound() {
        poListingOrderOutbound = settings.getInt(PO_LISTING_ORDER_OUTBOUND, 0);
        Slog.d("GB", "Discount get " + poListingOrderOutbound);
        return poListingOrderOutbound;
    }

    public void setPoListingOrderOutbound(int poListingOrderOutbound) {
        this.poListingOrderOutbound = poListingOrderOutbound;
        editor.putInt(PO_LISTING_ORDER_OUTBOUND, this.poListingOrderOutbound);
        editor.commit();
    }

    public int getPoListingOrderInbound() {
        poListingOrderInbound = settings.getInt(PO_LISTING_ORDER_INBOUND, 0);
        Slog.d("GB", "Discount get " + poListingOrderInbound);
        return poListingOrderInbound;
    }

    public void setPoListingOrderInbound(int poListingOrderInbound) {
        this.poListingOrderInbound = poListingOrderInbound;
        editor.putInt(PO_LISTING_ORDER_INBOUND, this.poListingOrderInbound);
        editor.commit();
    }

    public boolean isPoRefundableOutbound() {
        poRefundableOutbound = settings.getBoolean(PO_REFUNDABLE_OUTBOUND, false);
        Slog.d("GB", "Discount get " + poRefundableOutbound);
        return poRefundableOutbound;
    }

    public void setPoRefundableOutbound(boolean poRefundableOutbound) {
        this.poRefundableOutbound = poRefundableOutbound;
        editor.putBoolean(PO_REFUNDABLE_OUTBOUND, this.poRefundableOutbound);
        editor.commit();
    }

    public boolean isPoRefundableInbound() {
        poRefundableInbound = settings.getBoolean(PO_REFUNDABLE_INBOUND, false);
        Slog.d("GB", "Discount get " + poRefundableInbound);
        return poRefundableInbound;
    }

    public void setPoRefundableInbound(boolean poRefundableInbound) {
        this.poRefundableInbound = poRefundableInbound;
        editor.putBoolean(PO_REFUNDABLE_INBOUND, this.poRefundableInbound);
        editor.commit();
    }

    public int getPoScheduleItemIdOutbound() {
        poScheduleItemIdOutbound = settings.getInt(PO_SCHEDULE_ITEM_ID_OUTBOUND, 0);
        Slog.d("GB", "Discount get " + poScheduleItemIdOutbound);
        return poScheduleItemIdOutbound;
    }

    public void setPoScheduleItemIdOutbound(int poScheduleItemIdOutbound) {
        this.poScheduleItemIdOutbound = poScheduleItemIdOutbound;
        editor.putInt(PO_SCHEDULE_ITEM_ID_OUTBOUND, this.poScheduleItemIdOutbound);
        editor.commit();
    }

    public int getPoScheduleItemIdInbound() {
        poScheduleItemIdInbound = settings.getInt(PO_SCHEDULE_ITEM_ID_INBOUND, 0);
        Slog.d("GB", "Discount get " + poScheduleItemIdInbound);
        return poScheduleItemIdInbound;
    }

    public void setPoScheduleItemIdInbound(int poScheduleItemIdInbound) {
        this.poScheduleItemIdInbound = poScheduleItemIdInbound;
        editor.putInt(PO_SCHEDULE_ITEM_ID_INBOUND, this.poScheduleItemIdInbound);
        editor.commit();
    }

    /**
     * Ticket types per leg joined by a comma, in the same order as getDepartureIds. The inbound
     * type is added whenever the inbound departure id is above 0, even if that type is empty,
     * which leaves a trailing comma.
     */
    public String getTicketTypes() {
        poTypeOutbound = settings.getString(PO_TYPE_OUTBOUND, "");
        poTypeInbound = settings.getString(PO_TYPE_INBOUND, "");
        departureIdInbound = settings.getInt(DEPARTURE_ID_INBOUND, 0);
        Slog.d("out: " + poTypeOutbound + " in: " + poTypeInbound);
        String outTypeStr = poTypeOutbound;
        if (departureIdInbound > 0) {
            outTypeStr = poTypeOutbound + "," + poTypeInbound;
        }
        return outTypeStr;
    }
}
