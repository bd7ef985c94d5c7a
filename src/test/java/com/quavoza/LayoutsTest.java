package com.quavoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout that the code inflates holds every view that the code looks up on it, of the type
 * that the code casts it to, and with the tag that the code's click and selection handlers read.
 * A spec is: the layout, then for each view its id (0: the layout's root), its class and,
 * where the code reads it, its tag.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {

    static final Class<?> TV = TextView.class, ET = EditText.class, BT = Button.class, LL = LinearLayout.class;

    /** AppUtils.populateOutboundInboundRows */
    static final Object[] JOURNEY_ROWS = {R.id.row_outbound, LL, R.id.bus_img_outbound, ImageView.class,
            R.id.bus_route_outbound, TV, R.id.bus_date_outbound, TV, R.id.bus_qty_outbound, TV, R.id.bus_price_outbound, TV,
            R.id.row_inbound, LL, R.id.bus_img_inbound, ImageView.class,
            R.id.bus_route_inbound, TV, R.id.bus_date_inbound, TV, R.id.bus_qty_inbound, TV, R.id.bus_price_inbound, TV};
    /** AppUtils.captureViewsCustomerAddress */
    static final Object[] ADDRESS = {R.id.name, TV, R.id.address_line_1, TV, R.id.address_line_2, TV,
            R.id.address_line_3, TV, R.id.postcode, TV, R.id.country, TV, R.id.email_address, TV};

    @Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        return Arrays.asList(
            l("launch", R.layout.launch),
            l("fragment_home", R.layout.fragment_home, R.id.buy, ImageView.class, "buy", R.id.account, ImageView.class, "account",
                R.id.journey, ImageView.class, "journey", R.id.station, ImageView.class, "station"),
            l("fragment_search", R.layout.fragment_search, R.id.spin_from, Spinner.class, "spin_from", R.id.spin_to, Spinner.class, "spin_to",
                R.id.spin_travelers, Spinner.class, "spin_travelers", R.id.spin_wheelchair_travelers, Spinner.class, "spin_wheelchair_travelers",
                R.id.search, BT, R.id.switch_return, Switch.class, R.id.switch_wheelchair, Switch.class, R.id.return_date_lin, LL,
                R.id.wheelchair_travelers_lin, LL, R.id.date_depart_textview, TV, R.id.date_return_textview, TV),
            l("fragment_results", R.layout.fragment_results, R.id.date, TV, R.id.prev, ImageView.class, "prev", R.id.next, ImageView.class, "next",
                R.id.results_lin, ExpandableListView.class, R.id.results_lin_bottom_divider, View.class, JOURNEY_ROWS),
            l("fragment_buy_billing_details", R.layout.fragment_buy_billing_details, R.id.ScrollView01, ScrollView.class,
                R.id.reward_points_section, LL, R.id.payment_card_section, LL, R.id.spin_payment_cards_lin, LL,
                R.id.discount_total_row, TableRow.class, R.id.reward_points_used_row, TableRow.class, R.id.booking_fee_row, TableRow.class,
                R.id.alternatively_pay_by_card_row, TableLayout.class, R.id.table_non_refundable, TableLayout.class,
                R.id.discount_total, TV, R.id.sub_total, TV, R.id.reward_points_earned, TV, R.id.reward_points_used, TV, R.id.booking_total, TV,
                R.id.booking_fee, TV, R.id.reward_points_required_available, TV, R.id.booking_total_large, TV,
                R.id.first_name_edittext, ET, R.id.last_name_edittext, ET, R.id.promo_code, ET, R.id.reward_points_use_edittext, ET,
                R.id.spin_payment_cards, Spinner.class, R.id.switch_agree_ts_cs, Switch.class, R.id.switch_agree_non_refundable, Switch.class,
                R.id.apply_promo_code, BT, "apply_promo_code", R.id.edit_address, TV, "edit_address", R.id.edit_payment_cards, TV, "edit_payment_cards",
                R.id.use_all_reward_points, BT, "use_all_reward_points", R.id.apply_reward_points, BT, "apply_reward_points",
                R.id.pay_by_card, BT, "pay_by_card", R.id.add_payment_card, BT, "add_payment_card", R.id.submit, BT, "submit",
                R.id.ts_and_cs, TV, "TermsAndConditions", JOURNEY_ROWS, ADDRESS),
            l("fragment_account", R.layout.fragment_account, R.id.swipe_container, FixedSwipeRefreshLayout.class,
                R.id.loyalty_level_heading, TV, R.id.your_loyalty_level, TV, R.id.loyalty_level_img, ImageView.class, R.id.loyalty_level_divider, View.class,
                R.id.reward_points_expiring_soon_heading, TV, R.id.reward_points_available, TV, R.id.reward_points_pending, TV,
                R.id.reward_points_spent, TV, R.id.no_payment_cards_added, TV, R.id.payment_cards_lin, LL, R.id.reward_points_expiring_soon_lin, LL,
                R.id.edit_address, TV, "edit_address", R.id.edit_payment_cards, TV, "edit_payment_cards",
                R.id.loyalty_level_how_it_works, TV, "how_it_works", R.id.log_out, BT, "log_out", ADDRESS),
            l("fragment_account_login", R.layout.fragment_account_login, R.id.email_address, ET, R.id.password, ET,
                R.id.sign_in, BT, "sign_in", R.id.register, BT, "register", R.id.forgot_password, TV, "forgot_password"),
            l("fragment_account_update_details", R.layout.fragment_account_update_details, R.id.title_spinner, Spinner.class,
                R.id.country_spinner, Spinner.class, R.id.state_spinner, Spinner.class, R.id.first_name_edittext, ET, R.id.last_name_edittext, ET,
                R.id.email_address_edittext, ET, R.id.password_edittext, ET, R.id.address_edittext, ET, R.id.address_line_2_edittext, ET,
                R.id.city_edittext, ET, R.id.zip_code_edittext, ET, R.id.telephone_edittext, ET, R.id.submit, BT,
                R.id.password_row, TableRow.class, R.id.state_row, TableRow.class),
            l("fragment_contact", R.layout.fragment_contact, R.id.spin_category, Spinner.class, R.id.first_name, ET, R.id.last_name, ET,
                R.id.email_address, ET, R.id.comments, ET, R.id.submit, BT),
            l("fragment_contact_confirmation", R.layout.fragment_contact_confirmation),
            l("fragment_booking_confirmation", R.layout.fragment_booking_confirmation, R.id.booking_ref, TV, R.id.done, BT),
            l("fragment_bus_station", R.layout.fragment_bus_station, R.id.name, TV, R.id.address, TV, R.id.description, TV, R.id.view_map, BT),
            l("fragment_bus_stations", R.layout.fragment_bus_stations, R.id.listview, ListView.class, R.id.swipe_container, FixedSwipeRefreshLayout.class),
            l("_mapview", R.layout._mapview, R.id.mapview, com.google.android.gms.maps.MapView.class),
            l("_info_window", R.layout._info_window, R.id.icon, View.class, R.id.title, TV, R.id.snippet, TV),
            l("fragment_news_article", R.layout.fragment_news_article, R.id.news_title, TV, R.id.news_description, TV, R.id.news_link, TV,
                R.id.last_updated, TV),
            l("fragment_payment_card", R.layout.fragment_payment_card, R.id.name_on_card, ET, R.id.card_number, ET, R.id.expiry_month, ET,
                R.id.expiry_year, ET, R.id.security_code, ET, R.id.submit, BT, R.id.delete_card, BT),
            l("fragment_payment_cards", R.layout.fragment_payment_cards, R.id.results_lin, LL, R.id.add_card, BT, "add_card",
                R.id.swipe_container, FixedSwipeRefreshLayout.class),
            l("fragment_view_journey", R.layout.fragment_view_journey, R.id.show_ticket, TV, R.id.ticket_canceled, TV, R.id.booking_ref, TV,
                R.id.traveler_name, TV, R.id.quantity, TV, R.id.departs, TV, R.id.time, TV, R.id.from, TV, R.id.to, TV, R.id.booking_date, TV,
                R.id.total_fare, TV, R.id.ticket_type, TV, R.id.departure_station_address_heading, TV, R.id.departure_station_address, TV,
                R.id.departure_station_address_divider, View.class, R.id.ticket_type_desc, TV, R.id.ticket_type_please_note, TV,
                R.id.view_map, BT, "view_map", R.id.add_to_calendar, BT, "add_to_calendar", R.id.cancel_ticket, BT),
            l("fragment_view_journeys", R.layout.fragment_view_journeys, R.id.content_recycler_view, RecyclerView.class,
                R.id.journeys_not_logged_in, TV, R.id.sign_in, BT, "sign_in", R.id.swipe_container, SwipeRefreshLayout.class),
            l("fragment_web_view", R.layout.fragment_web_view, R.id.web_page, WebView.class),
            l("mylist", R.layout.mylist, R.id.listview, ListView.class),
            l("_mylist_faqs", R.layout._mylist_faqs, R.id.lvExp, ExpandableListView.class),
            l("row_bus_station", R.layout.row_bus_station, R.id.textview, TV, R.id.icon, ImageView.class),
            l("row_payment_card", R.layout.row_payment_card, R.id.card_number, TV, R.id.expiry_date, TV, R.id.date_added, TV),
            l("row_journey_grey", R.layout.row_journey_grey, R.id.button_lin, LL, R.id.route, TV, R.id.date, TV, R.id.subtitle, TV),
            l("row_journey_green", R.layout.row_journey_green, R.id.button_lin, LL, R.id.route, TV, R.id.date, TV, R.id.subtitle, TV),
            l("row_reward_points_expiring_soon", R.layout.row_reward_points_expiring_soon, R.id.reward_points_expiring_soon, TV),
            l("row_schedule_item", R.layout.row_schedule_item, R.id.departs, TV, R.id.arrives, TV, R.id.price, TV,
                R.id.schedule_item_info, TV, R.id.button_lin, LL),
            l("spinner_bello_left", R.layout.spinner_bello_left, 0, TV),
            l("simple_spinner_item", R.layout.simple_spinner_item, 0, TV),
            l("simple_spinner_dropdown_item", R.layout.simple_spinner_dropdown_item, 0, TV, android.R.id.text1, TV),
            l("simple_spinner_item_payment_card", R.layout.simple_spinner_item_payment_card, android.R.id.text1, TV));
    }

    /** Flattens the nested blocks into one spec. */
    static Object[] l(String name, int layout, Object... views) {
        List<Object> spec = new ArrayList<>();
        for (Object v : views) {
            if (v instanceof Object[]) spec.addAll(Arrays.asList((Object[]) v));
            else spec.add(v);
        }
        return new Object[] {name, layout, spec};
    }

    private final int layout;
    private final List<Object> spec;

    public LayoutsTest(String name, int layout, List<Object> spec) {
        this.layout = layout;
        this.spec = spec;
    }

    @Test
    public void inflatesWithTheViewsTheCodeLooksUp() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        View view = null;
        for (Object item : spec) {
            if (item instanceof Integer) {
                int id = (Integer) item;
                view = id == 0 ? root : root.findViewById(id);
                assertNotNull(RuntimeEnvironment.getApplication().getResources().getResourceName(id == 0 ? layout : id), view);
            } else if (item instanceof Class) {
                assertTrue(view + " is not a " + item, ((Class<?>) item).isInstance(view));
            } else {
                assertEquals(item, view.getTag());
            }
        }
    }
}
