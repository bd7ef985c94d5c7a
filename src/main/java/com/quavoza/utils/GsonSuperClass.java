/*
 * Holds, in one flat object, the fields of every kind of record the API returns, so one Gson
 * target type serves all responses. These include departures, locations, routes, customers,
 * logins, orders, order items, payment cards, reward points and FAQs. Gson fills whichever fields
 * match keys in a given JSON object and leaves the rest at null, 0 or false. Each toContentValues
 * method then copies the subset one kind of record uses into a new ContentValues keyed by column
 * name, so a caller must pick the method matching the response it parsed. Nested price, price
 * option, payment card and expiring reward point objects are parsed into their own types.
 */
package com.quavoza.utils;

import android.content.ContentValues;

import com.quavoza.Slog;
import com.google.gson.annotations.SerializedName;

public class GsonSuperClass {
    
    /**
     * offer_id is copied out only by toContentValuesOffers; the annotated fields here take the
     * snake_case keys of departure, offer and add-order responses.
     */
    @SerializedName("offer_id")
    public int offerId;
    
    @SerializedName("add_message")
    public String addMessage;
    
    @SerializedName("arrival_time")
    public String arrivalTime;
    
    @SerializedName("available_seats")
    public int availableSeats;
    
    /**
     * class is a Java keyword, so the JSON key class is bound to busClass and written back under
     * the key class by toContentValuesDeparture.
     */
    @SerializedName("class")
    public String busClass;
    
    @SerializedName("customer_id")
    public int customerId;
    
    @SerializedName("departure_id")
    public int departureId;
    
    @SerializedName("departure_time")
    public String departureTime;
    
    @SerializedName("destination_id")
    public int destinationId;
    
    @SerializedName("origin_id")
    public int originId;
    
    @SerializedName("sold_out")
    public int soldOut;
    
    @SerializedName("duration_hrs")
    public int durationHrs;
    
    @SerializedName("duration_mins")
    public int durationMins;
    
    /**
     * The key order_id lands here, not in orderId, which is filled from the key orderId;
     * toContentValuesOrderAdd reads this field and toContentValuesOrderItems reads the other.
     */
    @SerializedName("order_id")
    public int orderAddOrderId;
    
    @SerializedName("item_price")
    public float orderAddItemPrice;
    
    @SerializedName("order_total")
    public float orderTotal;
    
    @SerializedName("product_subtitle_en")
    public String productSubtitleEn;
    
    /**
     * Earn and spend rates are floats; toContentValuesDeparture writes both under their snake_case
     * keys.
     */
    @SerializedName("rewardpoints_earn_rate")
    public float rewardpointsEarnRate;
    
    @SerializedName("rewardpoints_spend_rate")
    public float rewardpointsSpendRate;
    
    /**
     * From here on, a field without an annotation is matched against a JSON key spelled exactly
     * like the field, such as customerLangauge, so renaming a field changes which key fills it.
     */
    public String operator;
    public int orderId;
    public int paymentAuthorised;
    public int productId;
    public String currency;
    public String transactionId;
    public String countryDetected;
    public String customerLangauge;
    public String ipAddress;
    public int ordersOfferId;
    public String offerCode;
    public int affiliateId;
    public String affiliateIdRef;
    public String orderDate;
    public int title;
    public String titleFull;
    public String firstName;
    public String lastName;
    public String fullName;
    public String emailAddress;
    public String country;
    public String countryName;
    public String telNum;
    public String travelerName;
    /**
     * order_fee is read by both toContentValuesDeparture and toContentValuesOrders, which write it
     * under order_fee and orderFee respectively.
     */
    @SerializedName("order_fee")
    public float orderFee;
    public float itemsFeesValue;
    public int itemQuantity;
    public int itemQuantityWheelchair;
    public float itemPriceNormal;
    public float itemDiscountPercent;
    public float itemPrice;
    public float itemDiscountTotal;
    public float itemTotal;
    public String itemCurrency;
    public String dated;
    public int scheduleItemId;
    public String scheduledDateTime;
    public int departStationId;
    public int arriveStationId;
    /**
     * product_title_en fills this departure field, while productTitleEn below takes the camelCase
     * key and goes into order items; Gson rejects a class in which two fields map to the same key,
     * so the two must keep distinct names.
     */
    @SerializedName("product_title_en")
    public String productTitleEn_Departures;
    public String productTitleEn;
    public String productCode;
    public int maxQtySelectable;
    public String departStationName;
    public String departStationNameFull;
    public String arriveStationName;
    public String arriveStationNameFull;
    /**
     * orderItemId is written as id for order items and as orderItemId for their price options,
     * which links those two sets of values.
     */
    public int orderItemId;
    public int billingAddressId;
    public float transactionTotal;
    public float transactionTotalDiscount;
    public int rewardPointsEarned;
    /**
     * transaction_total fills this field, separate from transactionTotal, which takes the
     * camelCase key; only toContentValuesRewardPointsSpent reads it.
     */
    @SerializedName("transaction_total")
    public float transactionTotal_RewardPoints;
    /**
     * Both toContentValuesCustomer and toContentValuesOrders write this value.
     */
    public int rewardPointsSpent; // This is also in Customers
    public float bookingFeesTotal;
    public int orderStatus;
    public String orderStatusDesc;
    public int totalDeparted;
    public String cancelableUntilUTC;
    public String loginPass;
    public int custTitle;
    public String custTitleDesc;
    public String dateLastUpdated;
    public String company;
    public String addressLine1;
    public String addressLine2;
    public String postcode;
    public String region;
    public String addressLine3;
    public String mapLat;
    public String mapLon;
    public int noMarketing;
    @SerializedName("login_session")
    public String loginSession;
    public String authorizeNetProfileId;
    /**
     * These are package-private, yet Gson still fills them by reflection. Only
     * toContentValuesPaymentCards reads them, all but cv2, the card security code, which is never
     * kept on the device.
     */
    String cardId;
    String cv2;
    String dateAdded;
    String expMonth;
    String expYear;
    String last4Digits;
    String nameOnCard;
    String gatewayTag;
    public String expiry;
    /**
     * id is written under the key id by the location, departure, customer, FAQ, order and payment
     * card methods; order items put orderItemId under that key instead.
     */
    public int id;
    public int points;
    public int rewardPointsAvailable;
    public String dateRegistered;
    public String dateLastLoggedIn;
    public String stationDesc;
    public String stationName;
    public String stationAddress;
    public int discontinued;
    public String keywords;
    public String question;
    public String answer;
    public String orderIdLegacy;
    public int rewardPointsPending;
    public int listingOrder;
    public int disabled;
        
    public int faqCategoryId;
    public String categoryTitleEn;
    public String categorySubTitleEn;
    public String faqItemTitle;
    public int statusCode;
    public String statusTitle;
    public int hoursBeforeDeparture;
    public String result;
    public int loyaltyLevelId;
    public int loyaltyLevelImportance;
    public String loyaltyLevelName;
    public String loyaltyLevelExpiryDate;
    /**
     * The only boolean field; it goes into the customer values as a Boolean.
     */
    public boolean partUseRewardPoints;
    public String includeInSelectList;
    
    /**
     * price must be present for toContentValuesDeparture and priceOption for
     * toContentValuesOrderItemsPriceOptions, because both dereference them without a check.
     */
    public PaymentCardGson[] paymentCards;
    @SerializedName("price_options")
    public PriceOptionGson[] priceOptions;
    @SerializedName("price_option")
    public PriceOptionGson priceOption;
    public PriceGson price;
    public RewardPointsExpiringSoonGson[] rewardPointsExpiringSoon;
    

    /**
     * Only the add_message text is carried; toContentValuesPaymentCardAdd builds the same single
     * entry.
     */
    public ContentValues toContentValuesContact() {
        final ContentValues values = new ContentValues();
        values.put("add_message", addMessage);
        return values;
    }

    /**
     * Location values use the field names as keys; includeInSelectList is passed through as text.
     */
    public ContentValues toContentValuesLocation() {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("mapLat", mapLat);
        values.put("mapLon", mapLon);
        values.put("stationAddress", stationAddress);
        values.put("stationName", stationName);
        values.put("stationDesc", stationDesc);
        values.put("includeInSelectList", includeInSelectList);
        return values;
    }

    /**
     * Departure keys are snake_case, mirroring the JSON keys, and the earn rate is logged first;
     * price must have been parsed, since the adult fare and service charge are read from it, and a
     * departure without a price object throws NullPointerException here.
     */
    public ContentValues toContentValuesDeparture() {
        Slog.d("xxxxxxxxxxxxxxxxxx " + rewardpointsEarnRate);
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("operator", operator);
        values.put("origin_id", originId);
        values.put("destination_id", destinationId);
        values.put("departure_time", departureTime);
        values.put("arrival_time", arrivalTime);
        values.put("class", busClass);
        values.put("available_seats", availableSeats);
        values.put("order_fee", orderFee);
        // The nested adult fare becomes the flat price column and the nested service charge
        // becomes service_charge.
        values.put("price", price.adult);
        values.put("service_charge", price.serviceCharge);
        values.put("sold_out", soldOut);
        values.put("rewardpoints_earn_rate", rewardpointsEarnRate);
        values.put("rewardpoints_spend_rate", rewardpointsSpendRate);
        values.put("product_title_en", productTitleEn_Departures);
        values.put("product_subtitle_en", productSubtitleEn);
        values.put("duration_hrs", durationHrs);
        values.put("duration_mins", durationMins);
        return values;
    }

    /**
     * Customer values carry profile, address, reward point balances, loyalty level and account
     * settings under keys equal to the field names; fields absent from the JSON are still written
     * as null, 0 or false, so an update with these values overwrites every listed column.
     */
    public ContentValues toContentValuesCustomer() {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("custTitle", custTitle);
        values.put("custTitleDesc", custTitleDesc);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("emailAddress", emailAddress);
        values.put("loginPass", loginPass);
        values.put("company", company);
        values.put("addressLine1", addressLine1);
        values.put("addressLine2", addressLine2);
        values.put("addressLine3", addressLine3);
        values.put("region", region);
        values.put("postcode", postcode);
        values.put("country", country);
        values.put("countryName", countryName);
        values.put("telNum", telNum);
        values.put("noMarketing", noMarketing);
        values.put("rewardPointsAvailable", rewardPointsAvailable);
        values.put("rewardPointsSpent", rewardPointsSpent);
        values.put("rewardPointsPending", rewardPointsPending);
        values.put("dateRegistered", dateRegistered);
        values.put("dateLastUpdated", dateLastUpdated);
        values.put("dateLastLoggedIn", dateLastLoggedIn);
        values.put("statusCode", statusCode);
        values.put("statusTitle", statusTitle);
        values.put("authorizeNetProfileId", authorizeNetProfileId);
        values.put("loyaltyLevelId", loyaltyLevelId);
        values.put("loyaltyLevelImportance", loyaltyLevelImportance);
        values.put("loyaltyLevelName", loyaltyLevelName);
        values.put("loyaltyLevelExpiryDate", loyaltyLevelExpiryDate);
        values.put("hoursBeforeDeparture", hoursBeforeDeparture);
        values.put("partUseRewardPoints", partUseRewardPoints);
        return values;
    }

    /**
     * Login values pair the customer id, filled from customer_id, with the session token filled
     * from login_session.
     */
    public ContentValues toContentValuesLogin() {
        final ContentValues values = new ContentValues();
        values.put("customerId", customerId);
        values.put("loginSession", loginSession);
        return values;
    }

    /**
     * FAQ category values share id, listingOrder and disabled with the FAQ values below, and add
     * the category titles and discontinued.
     */
    public ContentValues toContentValuesFaqCategories() {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("categoryTitleEn", categoryTitleEn);
        values.put("categorySubTitleEn", categorySubTitleEn);
        values.put("disabled", disabled);
        values.put("discontinued", discontinued);
        values.put("listingOrder", listingOrder);
        return values;
    }

    /**
     * Each FAQ row repeats its category title alongside faqCategoryId, besides the question,
     * answer, keywords and ordering.
     */
    public ContentValues toContentValuesFaqs() {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("faqCategoryId", faqCategoryId);
        values.put("categoryTitleEn", categoryTitleEn);
        values.put("faqItemTitle", faqItemTitle);
        values.put("question", question);
        values.put("answer", answer);
        values.put("keywords", keywords);
        values.put("listingOrder", listingOrder);
        values.put("disabled", disabled);
        return values;
    }

    /**
     * The key customerLanguage is spelled correctly while its field is customerLangauge, and
     * offerId is taken from ordersOfferId rather than offerId, which holds the offer_id key.
     */
    public ContentValues toContentValuesOrders() {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("orderIdLegacy", orderIdLegacy);
        values.put("billingAddressId", billingAddressId);
        values.put("currency", currency);
        values.put("orderStatus", orderStatus);
        values.put("orderStatusDesc", orderStatusDesc);
        values.put("paymentAuthorised", paymentAuthorised);
        values.put("transactionId", transactionId);
        values.put("countryDetected", countryDetected);
        values.put("customerLanguage", customerLangauge);
        values.put("ipAddress", ipAddress);
        values.put("transactionTotal", transactionTotal);
        values.put("transactionTotalDiscount", transactionTotalDiscount);
        values.put("rewardPointsEarned", rewardPointsEarned);
        values.put("rewardPointsSpent", rewardPointsSpent);
        values.put("offerId", ordersOfferId);
        values.put("offerCode", offerCode);
        values.put("affiliateId", affiliateId);
        values.put("affiliateIdRef", affiliateIdRef);
        values.put("orderDate", orderDate);
        values.put("title", title);
        values.put("titleFull", titleFull);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("fullName", fullName);
        values.put("emailAddress", emailAddress);
        values.put("country", country);
        values.put("countryName", countryName);
        values.put("telNum", telNum);
        values.put("travelerName", travelerName);
        
        // Fee totals come last: orderFee from the order_fee key, plus itemsFeesValue and
        // bookingFeesTotal.
        values.put("orderFee", orderFee);
        values.put("itemsFeesValue", itemsFeesValue);
        values.put("bookingFeesTotal", bookingFeesTotal);
        return values;
    }
    
    /** ContentValues for the single price option of an order item */
    public ContentValues toContentValuesOrderItemsPriceOptions() {
        // priceOption must be non-null; its fields are flattened into one row tied to the parent
        // item by orderItemId.
        final ContentValues values = new ContentValues();
        values.put("orderItemId", orderItemId);
        values.put("title", priceOption.title);
        values.put("type", priceOption.type);
        values.put("category", priceOption.category);
        values.put("price", priceOption.price);
        values.put("tax", priceOption.tax);
        values.put("serviceCharge", priceOption.serviceCharge);
        values.put("listingOrder", priceOption.listingOrder);
        values.put("refundable", priceOption.refundable);
        values.put("scheduleItemId", priceOption.scheduleItemId);
        values.put("description", priceOption.description);
        values.put("cancelDescription", priceOption.cancelDescription);
        return values;
    }
    
    /** ContentValues for an OrderItem item */
    public ContentValues toContentValuesOrderItems() {
        // The item's id comes from orderItemId, and the order status fields are copied alongside
        // the item's own product, station and schedule data.
        final ContentValues values = new ContentValues();
        values.put("id", orderItemId);
        values.put("orderId", orderId);
        values.put("productId", productId);
        values.put("itemQuantity", itemQuantity);
        values.put("itemQuantityWheelchair", itemQuantityWheelchair);
        values.put("itemPriceNormal", itemPriceNormal);
        values.put("itemDiscountPercent", itemDiscountPercent);
        values.put("itemPrice", itemPrice);
        values.put("itemDiscountTotal", itemDiscountTotal);
        values.put("itemTotal", itemTotal);
        values.put("itemCurrency", itemCurrency);
        values.put("dated", dated);
        values.put("scheduleItemId", scheduleItemId);
        values.put("scheduledDateTime", scheduledDateTime);
        values.put("departStationId", departStationId);
        values.put("arriveStationId", arriveStationId);
        values.put("productTitleEn", productTitleEn);
        values.put("productCode", productCode);
        values.put("maxQtySelectable", maxQtySelectable);
        values.put("departStationName", departStationName);
        values.put("departStationNameFull", departStationNameFull);
        values.put("arriveStationName", arriveStationName);
        values.put("arriveStationNameFull", arriveStationNameFull);
        values.put("orderStatus", orderStatus);
        values.put("orderStatusDesc", orderStatusDesc);
        // No field backs orderItemStatus; every item starts with status 0 whatever the JSON held.
        values.put("orderItemStatus", 0);
        values.put("totalDeparted", totalDeparted);
        values.put("cancelableUntilUTC", cancelableUntilUTC);
        return values;
    }
    
    /**
     * Only offer_id is carried.
     */
    public ContentValues toContentValuesOffers() {
        final ContentValues values = new ContentValues();
        values.put("offer_id", offerId);
        return values;
    }
    
    /**
     * Logs the order id, then writes the add-order fields under snake_case keys, with order_id
     * taken from orderAddOrderId.
     */
    public ContentValues toContentValuesOrderAdd() {
        Slog.d("orderAddOrderId: " + orderAddOrderId);
        final ContentValues values = new ContentValues();
        values.put("departure_id", departureId);
        values.put("order_id", orderAddOrderId);
        values.put("item_price", orderAddItemPrice);
        values.put("order_total", orderTotal);
        return values;
    }
    
    /**
     * Payment card values read the package-private card fields; the gateway key is written as
     * gateway_tag, in snake_case unlike its neighbours.
     */
    public ContentValues toContentValuesPaymentCards() {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("customerId", customerId);
        values.put("gateway_tag", gatewayTag);
        values.put("authorizeNetProfileId", authorizeNetProfileId);
        values.put("nameOnCard", nameOnCard);
        values.put("cardId", cardId);
        values.put("last4Digits", last4Digits);
        values.put("expMonth", expMonth);
        values.put("expYear", expYear);
        // Whatever was parsed for cv2, the column is written as an empty string.
        values.put("cv2", "");
        values.put("dateAdded", dateAdded);
        return values;
    }
    
    /**
     * A reward points spend response carries its total under transaction_total, read from
     * transactionTotal_RewardPoints.
     */
    public ContentValues toContentValuesRewardPointsSpent() {
        final ContentValues values = new ContentValues();
        values.put("transaction_total", transactionTotal_RewardPoints);
        return values;
    }
    
    /**
     * Registration yields only the new customer id, from customer_id.
     */
    public ContentValues toContentValuesCustomerRegister() {
        final ContentValues values = new ContentValues();
        values.put("customer_id", customerId);
        return values;
    }
    
    public ContentValues toContentValuesPaymentCardAdd() {
        final ContentValues values = new ContentValues();
        values.put("add_message", addMessage);
        return values;
    }

    /**
     * Cancelling an order item yields only its result text.
     */
    public ContentValues toContentValuesOrderItemCancel() {
        final ContentValues values = new ContentValues();
        values.put("result", result);
        return values;
    }
    
    /**
     * A route is just an origin and destination id pair.
     */
    public ContentValues toContentValuesRoutes() {
        final ContentValues values = new ContentValues();
        values.put("origin_id", originId);
        values.put("destination_id", destinationId);
        return values;
    }
}
