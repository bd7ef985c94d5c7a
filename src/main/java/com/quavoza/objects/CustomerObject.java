/*
 * Stores the logged-in customer's profile in the private SharedPreferences file "MyPrefsFile",
 * using the key strings below as stored names. Each getter re-reads its key, caches the value in a
 * field and returns it, falling back to 0, empty string or false when the key is absent. Each
 * setter updates the field, puts the value on the editor shared by the instance and commits,
 * except setLanguage. setPrefsFromContentValues fills the whole profile at once, login records the
 * session, and the static logOut blanks the profile without needing an instance.
 */
package com.quavoza.objects;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.quavoza.Slog;

import java.util.Date;

public class CustomerObject {
    /**
     * Preference keys that double as the names read from ContentValues in
     * setPrefsFromContentValues. Renaming one changes where existing stored values are looked up.
     */
    public static final String CUSTOMER_ID = "id";
    public static final String TITLE = "custTitle";
    public static final String TITLE_DESC = "custTitleDesc";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String ADDRESS_LINE_1 = "addressLine1";
    public static final String ADDRESS_LINE_3 = "addressLine3";
    public static final String COUNTRY = "country";
    public static final String COUNTRY_NAME = "countryName";
    public static final String POSTCODE = "postcode";
    public static final String TELEPHONE = "telNum";
    public static final String PASSWORD = "loginPass";
    public static final String COMPANY = "company";
    public static final String ADDRESS_LINE_2 = "addressLine2";
    public static final String REGION = "region";
    public static final String MARKETING_OPT_IN = "noMarketing";
    public static final String LANGUAGE = "language";
    public static final String AUTHORIZE_NET_PROFILE_ID = "authorizeNetProfileId";
    public static final String DATE_LAST_LOGGED_IN  = "dateLastLoggedIn";
    public static final String DATE_LAST_UPDATED = "dateLastUpdated";
    public static final String DATE_REGISTERED = "dateRegistered";
    public static final String PART_USE_REWARD_POINTS = "partUseRewardPoints";
    public static final String REWARD_POINTS_AVAILABLE = "rewardPointsAvailable";
    public static final String REWARD_POINTS_PENDING = "rewardPointsPending";
    public static final String REWARD_POINTS_SPENT = "rewardPointsSpent";
    public static final String LOYALTY_LEVEL_ID = "loyaltyLevelId";
    public static final String LOYALTY_LEVEL_IMPORTANCE = "loyaltyLevelImportance";
    public static final String LOYALTY_LEVEL_NAME = "loyaltyLevelName";
    public static final String LOYALTY_LEVEL_EXPIRY_DATE = "loyaltyLevelExpiryDate";
    public static final String HOURS_BEFORE_DEPARTURE = "hoursBeforeDeparture";

    /**
     * Session keys; login writes LOGIN_SESSION and LOGIN_DATE together with CUSTOMER_ID.
     */
    public static final String LOGIN_SESSION = "login_session";
    public static final String STATUS_CODE = "statusCode";
    public static final String STATUS_TITLE = "statusTitle";
    public static final String LOGIN_DATE = "login_date";

    /**
     * Used only to open the preferences file, both in the constructors and in
     * setPrefsFromContentValues.
     */
    private Context mContext;
    /**
     * Handle on "MyPrefsFile", opened once per instance; every getter reads through it.
     */
    SharedPreferences settings;
    /**
     * One editor is created in the constructor and reused by every setter and by login. A commit
     * writes all changes put on it since the last commit, including any pending setLanguage value.
     */
    SharedPreferences.Editor editor;
    /**
     * The private fields below are caches: each getter refreshes its field and each setter sets
     * it. The stored preference, not the field, is what getters return.
     */
    private int customerId;
    private int title;
    private String titleDesc;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String addressLine1;
    private String addressLine3;
    private String country;
    private String postcode;
    private String telephone;
    private String password;
    private String company;
    private String addressLine2;
    private String region;
    private int marketingOptIn;
    private String language;
    private long loginDate;
    private String loginSession;
    private int rewardPointsAvailable;
    private int rewardPointsPending;
    private int rewardPointsSpent;
    /**
     * These public fields are the same kind of cache. Reading them directly skips the preference
     * lookup and can give a stale or default value.
     */
    public String loyaltyLevelName;
    public int loyaltyLevelImportance;
    public int hoursBeforeDeparture;
    public boolean partUseRewardPoints;
    public String loyaltyLevelExpiryDate;
    public int loyaltyLevelId;


    /**
     * Divides the stored available points, read fresh from preferences, by pointValue. For
     * example, 500 points at a pointValue of 100 gives 5.0. The division is in float, so a
     * pointValue of 0 yields Infinity, or NaN when there are also 0 points.
     */
    public float getRewardPointsDollarValue(float pointValue){
        return getRewardPointsAvailable() / pointValue;
    }



    /**
     * Records a login by writing the customer id, the session string and the current time in
     * milliseconds since the epoch through the shared editor, then commits.
     */
    public void login(int customerID, String session) {
        editor.putInt(CustomerObject.CUSTOMER_ID, customerID);
        editor.putString(CustomerObject.LOGIN_SESSION, session);
        editor.putLong(CustomerObject.LOGIN_DATE, new Date().getTime());
        // Because the editor is shared, this commit also writes any value setLanguage left
        // pending.
        editor.commit();
        Slog.d("commit login");
    }

    /**
     * Static so it can run without a CustomerObject. It opens the same preferences file with a
     * fresh editor and overwrites every profile and reward key with an empty string or 0 in one
     * commit. Keys it does not write, such as LOGIN_DATE and PART_USE_REWARD_POINTS, keep their
     * stored values.
     */
    public static void logOut(Context mContext){
        SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(EMAIL_ADDRESS, "");
        // CUSTOMER_ID 0 and an empty LOGIN_SESSION are the same values the getters return when
        // nothing is stored.
        editor.putInt(CUSTOMER_ID, 0);
        editor.putString(LOGIN_SESSION, "");
        editor.putInt(TITLE, 0);
        editor.putString(TITLE_DESC, "");
        editor.putString(FIRST_NAME, "");
        editor.putString(LAST_NAME, "");
        editor.putString(EMAIL_ADDRESS, "");
        editor.putString(ADDRESS_LINE_1, "");
        editor.putString(ADDRESS_LINE_3, "");
        editor.putString(COUNTRY, "");
        editor.putString(POSTCODE, "");
        editor.putString(TELEPHONE, "");
        editor.putString(PASSWORD, "");
        editor.putString(COMPANY, "");
        editor.putString(ADDRESS_LINE_2, "");
        editor.putString(REGION, "");
        editor.putInt(MARKETING_OPT_IN, 0);
        editor.putString(LANGUAGE, "");
        editor.putInt(REWARD_POINTS_AVAILABLE,0);
        editor.putInt(REWARD_POINTS_PENDING,0);
        editor.putInt(REWARD_POINTS_SPENT,0 );
        editor.putInt(LOYALTY_LEVEL_ID,0 );
        editor.putInt(LOYALTY_LEVEL_IMPORTANCE,0);
        editor.putString(LOYALTY_LEVEL_NAME,"");
        editor.putString(LOYALTY_LEVEL_EXPIRY_DATE,"");
        editor.putInt(HOURS_BEFORE_DEPARTURE, 0);
        // One commit applies all the resets together.
        editor.commit();

        // Reads the session key back after the commit and logs it, which shows it is now empty.
        Slog.d("login session: " +settings.getString(LOGIN_SESSION, ""));
    }
    /**
     * Opens the preferences file in private mode and creates the editor that all instance setters
     * share.
     */
    public CustomerObject(Context context) {
        this.mContext = context;
        this.settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        this.editor = settings.edit();
    }

    /**
     * Performs the same setup as the one-argument constructor.
     */
    public CustomerObject(Context context, boolean login) {
        this.mContext = context;
        this.settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        this.editor = settings.edit();
    }

    /**
     * Copies a whole customer record from values into preferences in one commit, using the key
     * constants as both the ContentValues names and the preference keys. Every integer key must be
     * present and numeric. Otherwise getAsInteger returns null, and unboxing it for putInt throws
     * NullPointerException before anything is committed.
     */
    public void setPrefsFromContentValues(ContentValues values) {
        SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Uses its own editor rather than the shared field, so uncommitted changes on the shared
        // editor are not written by this commit.
        SharedPreferences.Editor editor = settings.edit();
        // For example, a missing "id" entry makes getAsInteger return null, and this line throws,
        // leaving preferences untouched.
        editor.putInt(CustomerObject.CUSTOMER_ID, values.getAsInteger(CustomerObject.CUSTOMER_ID));
        editor.putInt(CustomerObject.TITLE, values.getAsInteger(CustomerObject.TITLE));
        // A missing string value comes back as null. putString with null removes that key, so the
        // later getter returns its empty-string default.
        editor.putString(CustomerObject.TITLE_DESC, values.getAsString(CustomerObject.TITLE_DESC));
        editor.putString(CustomerObject.FIRST_NAME, values.getAsString(CustomerObject.FIRST_NAME));
        editor.putString(CustomerObject.LAST_NAME, values.getAsString(CustomerObject.LAST_NAME));
        editor.putString(CustomerObject.EMAIL_ADDRESS, values.getAsString(CustomerObject.EMAIL_ADDRESS));
        editor.putString(CustomerObject.ADDRESS_LINE_1, values.getAsString(CustomerObject.ADDRESS_LINE_1));
        editor.putString(CustomerObject.ADDRESS_LINE_3, values.getAsString(CustomerObject.ADDRESS_LINE_3));
        editor.putString(CustomerObject.COUNTRY, values.getAsString(CustomerObject.COUNTRY));
        editor.putString(CustomerObject.POSTCODE, values.getAsString(CustomerObject.POSTCODE));
        editor.putString(CustomerObject.TELEPHONE, values.getAsString(CustomerObject.TELEPHONE));
        // The password key is removed rather than copied, as setPassword also does, so no password
        // is left in the file.
        editor.remove(CustomerObject.PASSWORD);
        editor.putString(CustomerObject.COMPANY, values.getAsString(CustomerObject.COMPANY));
        editor.putString(CustomerObject.ADDRESS_LINE_2, values.getAsString(CustomerObject.ADDRESS_LINE_2));
        editor.putString(CustomerObject.REGION, values.getAsString(CustomerObject.REGION));
        editor.putInt(CustomerObject.MARKETING_OPT_IN, values.getAsInteger(CustomerObject.MARKETING_OPT_IN));
        editor.putString(CustomerObject.LANGUAGE, values.getAsString(CustomerObject.LANGUAGE));
        editor.putInt(CustomerObject.REWARD_POINTS_AVAILABLE, values.getAsInteger(CustomerObject.REWARD_POINTS_AVAILABLE));
        editor.putInt(CustomerObject.REWARD_POINTS_PENDING, values.getAsInteger(CustomerObject.REWARD_POINTS_PENDING));
        editor.putInt(CustomerObject.REWARD_POINTS_SPENT, values.getAsInteger(CustomerObject.REWARD_POINTS_SPENT));
        editor.putInt(CustomerObject.LOYALTY_LEVEL_ID, values.getAsInteger(CustomerObject.LOYALTY_LEVEL_ID));
        editor.putInt(CustomerObject.LOYALTY_LEVEL_IMPORTANCE, values.getAsInteger(CustomerObject.LOYALTY_LEVEL_IMPORTANCE));
        editor.putString(CustomerObject.LOYALTY_LEVEL_NAME, values.getAsString(CustomerObject.LOYALTY_LEVEL_NAME));
        editor.putString(CustomerObject.LOYALTY_LEVEL_EXPIRY_DATE, values.getAsString(CustomerObject.LOYALTY_LEVEL_EXPIRY_DATE));
        editor.putInt(CustomerObject.HOURS_BEFORE_DEPARTURE, values.getAsInteger(CustomerObject.HOURS_BEFORE_DEPARTURE));
        // All copied keys become visible to getters together at this commit.
        editor.commit();
    }

    /**
     * Returns 0 when no customer is stored, which is also the value logOut writes.
     */
    public int getCustomerId() {
        customerId = settings.getInt(CUSTOMER_ID, 0);

        return customerId;
    }

    /**
     * Commits immediately, which also writes anything else pending on the shared editor.
     */
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
        editor.putInt(CustomerObject.CUSTOMER_ID, this.customerId);
        editor.commit();
    }

    /**
     * The title is stored as an int code; its text form is held separately under TITLE_DESC.
     */
    public int getTitle() {
        title = settings.getInt(TITLE, 0);
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
        editor.putInt(CustomerObject.TITLE, this.title);
        editor.commit();
    }

    public String getTitleDesc() {
        titleDesc = settings.getString(TITLE_DESC, "");
        return titleDesc;
    }

    public void setTitleDesc(String titleDesc) {
        this.titleDesc = titleDesc;
        editor.putString(CustomerObject.TITLE_DESC, this.titleDesc);
        editor.commit();
    }

    public String getFirstName() {
        firstName = settings.getString(FIRST_NAME, "");
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        editor.putString(CustomerObject.FIRST_NAME, this.firstName);
        editor.commit();
    }

    public String getLastName() {
        lastName = settings.getString(LAST_NAME, "");
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        editor.putString(CustomerObject.LAST_NAME, this.lastName);
        editor.commit();
    }

    public String getEmailAddress() {
        emailAddress = settings.getString(EMAIL_ADDRESS, "");
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        editor.putString(CustomerObject.EMAIL_ADDRESS, this.emailAddress);
        editor.commit();
    }

    public String getAddressLine1() {
        addressLine1 = settings.getString(ADDRESS_LINE_1, "");
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
        editor.putString(CustomerObject.ADDRESS_LINE_1, this.addressLine1);
        editor.commit();
    }

    public String getAddressLine3() {
        addressLine3 = settings.getString(ADDRESS_LINE_3, "");
        return addressLine3;
    }

    public void setAddressLine3(String addressLine3) {
        this.addressLine3 = addressLine3;
        editor.putString(CustomerObject.ADDRESS_LINE_3, this.addressLine3);
        editor.commit();
    }

    public String getCountry() {
        country = settings.getString(COUNTRY, "");
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
        editor.putString(CustomerObject.COUNTRY, this.country);
        editor.commit();
    }

    public String getPostcode() {
        postcode = settings.getString(POSTCODE, "");
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
        editor.putString(CustomerObject.POSTCODE, this.postcode);
        editor.commit();
    }

    public String getTelephone() {
        telephone = settings.getString(TELEPHONE, "");
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
        editor.putString(CustomerObject.TELEPHONE, this.telephone);
        editor.commit();
    }

    // Kept in memory only; the password is not stored on the device.
    public String getPassword() {
        return password;
    }

    /**
     * Keeps the value only in the field and removes any stored copy of the key, committing at
     * once.
     */
    public void setPassword(String password) {
        this.password = password;
        editor.remove(CustomerObject.PASSWORD);
        editor.commit();
    }

    public String getCompany() {
        company = settings.getString(COMPANY, "");
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
        editor.putString(CustomerObject.COMPANY, this.company);
        editor.commit();
    }

    public String getAddressLine2() {
        addressLine2 = settings.getString(ADDRESS_LINE_2, "");
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
        editor.putString(CustomerObject.ADDRESS_LINE_2, this.addressLine2);
        editor.commit();
    }

    public String getRegion() {
        region = settings.getString(REGION, "");
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
        editor.putString(CustomerObject.REGION, this.region);
        editor.commit();
    }

    public int getMarketingOptIn() {
        marketingOptIn = settings.getInt(MARKETING_OPT_IN, 0);
        return marketingOptIn;
    }

    public void setMarketingOptIn(int marketingOptIn) {
        this.marketingOptIn = marketingOptIn;
        editor.putInt(CustomerObject.MARKETING_OPT_IN, this.marketingOptIn);
        editor.commit();
    }

    /**
     * Returns the last committed language. A value set by setLanguage but not yet committed is not
     * returned, because getters read the stored preferences, not the editor.
     */
    public String getLanguage() {
        language = settings.getString(LANGUAGE, "");
        return language;
    }

    // Not committed here; written out by the next commit on the shared editor
    public void setLanguage(String language) {
        this.language = language;
        editor.putString(CustomerObject.LANGUAGE, this.language);
    }

    /**
     * Empty string when no session is stored or after logOut.
     */
    public String getLoginSession() {
        loginSession = settings.getString(LOGIN_SESSION, "");
        return loginSession;
    }

    public void setLoginSession(String loginSession) {
        this.loginSession = loginSession;
        editor.putString(CustomerObject.LOGIN_SESSION, this.loginSession);
        editor.commit();
    }

    /**
     * Milliseconds since the epoch, as written by login, or 0 if never set. logOut does not reset
     * this key.
     */
    public long getLoginDate() {
        loginDate = settings.getLong(LOGIN_DATE, 0);
        return loginDate;
    }

    /**
     * Expects the same millisecond form that login writes.
     */
    public void setLoginDate(long loginDate) {
        this.loginDate = loginDate;
        editor.putLong(CustomerObject.LOGIN_DATE, this.loginDate);
        editor.commit();
    }

    /**
     * Also read by getRewardPointsDollarValue.
     */
    public int getRewardPointsAvailable() {
        rewardPointsAvailable = settings.getInt(REWARD_POINTS_AVAILABLE, 0);
        return rewardPointsAvailable;
    }

    /**
     * Values are stored as given, with no range check, so negative counts are kept.
     */
    public void setRewardPointsAvailable(int rewardPointsAvailable) {
        this.rewardPointsAvailable = rewardPointsAvailable;
        editor.putInt(CustomerObject.REWARD_POINTS_AVAILABLE, this.rewardPointsAvailable);
        editor.commit();
    }

    public int getRewardPointsPending() {
        rewardPointsPending = settings.getInt(REWARD_POINTS_PENDING, 0);
        return rewardPointsPending;
    }

    public void setRewardPointsPending(int rewardPointsPending) {
        this.rewardPointsPending = rewardPointsPending;
        editor.putInt(CustomerObject.REWARD_POINTS_PENDING, this.rewardPointsPending);
        editor.commit();
    }

    public int getRewardPointsSpent() {
        rewardPointsSpent = settings.getInt(REWARD_POINTS_SPENT, 0);
        return rewardPointsSpent;
    }

    public void setRewardPointsSpent(int rewardPointsSpent) {
        this.rewardPointsSpent = rewardPointsSpent;
        editor.putInt(CustomerObject.REWARD_POINTS_SPENT, this.rewardPointsSpent);
        editor.commit();
    }

    /**
     * 0 when absent, which matches the value logOut writes.
     */
    public int getLoyaltyLevelId() {
        loyaltyLevelId= settings.getInt(LOYALTY_LEVEL_ID, 0);
        return loyaltyLevelId;
    }

    public void setLoyaltyLevelId(int loyaltyLevelId) {
        this.loyaltyLevelId = loyaltyLevelId;
        editor.putInt(CustomerObject.LOYALTY_LEVEL_ID, this.loyaltyLevelId);
        editor.commit();
    }

    public int getLoyaltyLevelImportance() {
        loyaltyLevelImportance = settings.getInt(LOYALTY_LEVEL_IMPORTANCE, 0);
        return loyaltyLevelImportance;
    }

    public void setLoyaltyLevelImportance(int loyaltyLevelImportance) {
        this.loyaltyLevelImportance = loyaltyLevelImportance;
        editor.putInt(CustomerObject.LOYALTY_LEVEL_IMPORTANCE, this.loyaltyLevelImportance);
        editor.commit();
    }

    public String getLoyaltyLevelName() {
        loyaltyLevelName = settings.getString(LOYALTY_LEVEL_NAME, "");
        return loyaltyLevelName;
    }

    public void setLoyaltyLevelName(String loyaltyLevelName) {
        this.loyaltyLevelName = loyaltyLevelName;
        editor.putString(CustomerObject.LOYALTY_LEVEL_NAME, this.loyaltyLevelName);
        editor.commit();
    }

    /**
     * Stored as the string given, with no date parsing; empty when absent.
     */
    public String getLoyaltyLevelExpiryDate() {
        loyaltyLevelExpiryDate= settings.getString(LOYALTY_LEVEL_EXPIRY_DATE, "");
        return loyaltyLevelExpiryDate;
    }

    public void setLoyaltyLevelExpiryDate(String loyaltyLevelExpiryDate) {
        this.loyaltyLevelExpiryDate = loyaltyLevelExpiryDate;
        editor.putString(CustomerObject.LOYALTY_LEVEL_EXPIRY_DATE, this.loyaltyLevelExpiryDate);
        editor.commit();
    }

    /**
     * 0 when absent or after logOut.
     */
    public int getHoursBeforeDeparture() {
        hoursBeforeDeparture= settings.getInt(HOURS_BEFORE_DEPARTURE, 0);
        return hoursBeforeDeparture;
    }

    public void setHoursBeforeDeparture(int hoursBeforeDeparture) {
        this.hoursBeforeDeparture = hoursBeforeDeparture;
        editor.putInt(CustomerObject.HOURS_BEFORE_DEPARTURE, this.hoursBeforeDeparture);
        editor.commit();
    }

    /**
     * Stored as a boolean under its own key and false when absent. Neither logOut nor
     * setPrefsFromContentValues writes it.
     */
    public boolean isPartUseRewardPoints() {
        partUseRewardPoints= settings.getBoolean(PART_USE_REWARD_POINTS, false);
        return partUseRewardPoints;
    }

    /**
     * The only method in this class that writes this key; commits immediately.
     */
    public void setPartUseRewardPoints(boolean partUseRewardPoints) {
        this.partUseRewardPoints = partUseRewardPoints;
        editor.putBoolean(CustomerObject.PART_USE_REWARD_POINTS, this.partUseRewardPoints);
        editor.commit();
    }
}
