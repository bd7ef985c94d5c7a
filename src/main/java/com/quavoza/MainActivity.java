/*
 * Runs the whole app in one activity: every screen is a fragment swapped into content_frame and
 * pushed onto the back stack by the show helpers, while the home screen is placed there once with
 * no back-stack entry. The screens reach this class through the listener interfaces it implements,
 * and each callback picks the next fragment and its arguments. The drawer and FragmentHome's
 * buttons share openSlot. A background task loads the news feed into the news table, and the
 * strip's adapter is rebuilt from that table. The static allowNewsScrollThread flag, set here and
 * read by the strip, ties its scrolling to whether home is showing.
 */
package com.quavoza;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quavoza.objects.CustomerObject;
import com.quavoza.objects.SearchObject;
import com.quavoza.providers.NewsTable;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.MyImageAdapter;
import com.quavoza.utils.NoNewsAdapter;
import com.quavoza.utils.SaxRssParser;

import java.util.Arrays;

/**
 * The app's hub. Every screen is a fragment shown in content_frame (FragmentHome at the root,
 * the others on the back stack); the drawer opens the main screens, and the news strip above the
 * content shows and scrolls the news titles while the home screen is on.
 */
public class MainActivity extends FragmentActivity implements FragmentHome.HomeClickListener,
		FragmentSearch.SearchClickListener, FragmentResults.ScheduleItemClickListener,
		FragmentAccountUpdateDetails.RegisterClickListener, FragmentAccountUpdateDetails.EditAddressClickListener,
		FragmentAccount.EditPaymentCardsClickListener, FragmentAccount.LogOutClickListener,
		FragmentAccount.LoyaltyPointsHowItWorksClickListener, FragmentPaymentCardAdd.PaymentCardAddClickListener,
		FragmentPaymentCardAdd.PaymentCardClickListener, FragmentBuyBookingSummary.AuthorizeClickListener,
		FragmentTravelInfo.TravelInfoClickListener, FragmentFaqCategories.FaqCategoryClickListener,
		FragmentBusStations.LocationClickListener, FragmentBusStation.ViewMapClickListener,
		FragmentMap.MapInfoWindowClickListener, FragmentViewJourneys.JourneyClickListener, FragmentTest.HomeClickListener {

	/**
	 * Read by CustomGallery before each scroll step: true only while the home screen shows.
	 */
	static boolean allowNewsScrollThread = false;

	// Drawer slots, in the order setDrawerHighlight numbers them.
	private static final String[] DRAWER_ITEMS = {"My Account", "Buy Tickets", "My Journeys",
			"Bus Stations", "Travel Info", "Contact", "About Us"};
	// FragmentHome's button tags, in the drawer slots they open.
	private static final String[] HOME_TAGS = {"account", "buy", "journey", "station"};

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * The news strip above the content; it is shown only while home is on screen.
	 */
	private CustomGallery mGallery;
	/**
	 * True while the login screen sits on top of the screen it came from (and goes back to it).
	 */
	private boolean mLoginOnTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The rows follow DRAWER_ITEMS order, so a tapped position is the same number that
		// openSlot switches on and setDrawerHighlight checks.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, DRAWER_ITEMS));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSlot(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		// The action bar's home icon becomes the drawer toggle that onOptionsItemSelected handles.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mGallery = (CustomGallery) findViewById(R.id.news_gallery);
		// The strip first shows whatever the news table already holds; NewsTask replaces this
		// adapter once its fetch is done.
		mGallery.setAdapter(newsAdapter());
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object guid = view.getTag();
				// Rows carry the article's guid as their tag. An untagged row, or one tagged
				// noNews, has no article to open, so the tap does nothing.
				if (guid == null || "noNews".equals(guid)) {
					return;
				}
				// Scrolling stops before the article replaces home, because the article screen is
				// not home.
				allowNewsScrollThread = false;
				Bundle args = new Bundle();
				args.putString(FragmentNewsArticle.GUID, guid.toString());
				show(new FragmentNewsArticle(), args);
			}
		});
		// A fetch runs on every creation, including one after a configuration change.
		new NewsTask().execute();

		// On recreation the fragment manager restores the shown screens itself, so home is added
		// only on a first start; replacing here would drop the restored screen.
		if (savedInstanceState == null) {
			// Home is committed without addToBackStack, so it sits at the bottom of every stack,
			// and popping everything (log out, order paid) lands on it.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentHome()).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The strip stops scrolling while the activity is not in front; setDrawerHighlight turns
		// it back on when home shows again.
		allowNewsScrollThread = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon toggles the drawer; every other item goes to the default handling.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks the drawer entry of the screen now showing. The home screen passes isHome true: no
	 * entry is marked, and the news strip shows and scrolls.
	 */
	public void setDrawerHighlight(int slot, boolean isHome) {
		// The screens call this as they show. Example: home calls with isHome true, so the checked
		// entry is cleared and the strip reappears. One delayed scroll step is posted only when
		// the flag changes from false to true, so repeated home calls post just one.
		if (isHome) {
			mDrawerList.clearChoices();
			// requestLayout makes the list redraw, so the cleared mark disappears from its rows.
			mDrawerList.requestLayout();
			mGallery.setVisibility(View.VISIBLE);
			if (!allowNewsScrollThread) {
				allowNewsScrollThread = true;
				mGallery.postDelayedScrollNext();
			}
		} else {
			// slot indexes DRAWER_ITEMS. The strip is hidden and its scroll flag cleared, which
			// stops the next scroll step.
			mDrawerList.setItemChecked(slot, true);
			mGallery.setVisibility(View.GONE);
			allowNewsScrollThread = false;
		}
	}

	private BaseAdapter newsAdapter() {
		// Only the row count matters here; the adapter that is chosen reads the rows itself, and
		// an empty table gets NoNewsAdapter.
		Cursor c = getContentResolver().query(NewsTable.CONTENT_URI, null, null, null, null);
		boolean hasNews = c.getCount() > 0;
		// The cursor is closed before returning, since it was needed only for the count.
		c.close();
		return hasNews ? new MyImageAdapter(this) : new NoNewsAdapter(this);
	}

	/**
	 * Fetches the news feed into the news table off the main thread, then shows its titles.
	 */
	private class NewsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * doInBackground runs the feed parse on a worker thread, which fills the news table.
		 * onPostExecute then runs on the main thread and rebuilds the strip's adapter from the
		 * table, switching from NoNewsAdapter to MyImageAdapter once rows exist.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			new SaxRssParser(MainActivity.this).runExample();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mGallery.setAdapter(newsAdapter());
		}
	}

	/**
	 * Every screen change goes through here. The fragment replaces content_frame and the
	 * transaction goes on the back stack, so Back returns to the screen it replaced. args may be
	 * null for screens that take no arguments.
	 */
	private void show(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * The overloads wrap a single int or boolean argument into a fresh Bundle.
	 */
	private void show(Fragment fragment, String key, int value) {
		Bundle args = new Bundle();
		args.putInt(key, value);
		show(fragment, args);
	}

	private void show(Fragment fragment, String key, boolean value) {
		Bundle args = new Bundle();
		args.putBoolean(key, value);
		show(fragment, args);
	}

	/**
	 * Opens FragmentWebView with the page tag under FragmentTravelInfo's key. AccountTest shows
	 * RewardPoints loading infoPage-RewardPoints_en.html from the travel-info assets.
	 */
	private void showWebPage(String tag) {
		Bundle args = new Bundle();
		args.putString(FragmentTravelInfo.TRAVEL_INFO_TAG, tag);
		show(new FragmentWebView(), args);
	}

	/**
	 * Slots follow DRAWER_ITEMS. Any other value, such as the -1 that onHomeClick passes for an
	 * unknown tag, matches no case and opens nothing.
	 */
	private void openSlot(int slot) {
		switch (slot) {
			case 0: show(new FragmentAccount(), null); break;
			case 1: show(new FragmentSearch(), null); break;
			case 2: show(new FragmentViewJourneys(), null); break;
			case 3: show(new FragmentBusStations(), null); break;
			case 4: show(new FragmentTravelInfo(), null); break;
			case 5: show(new FragmentContact(), null); break;
			case 6: showWebPage("AboutUs"); break;
		}
	}

	@Override
	public void onHomeClick(String tag) {
		// HOME_TAGS lists the first four slots, so a tag's index is its slot: station gives 3 and
		// opens FragmentBusStations.
		openSlot(Arrays.asList(HOME_TAGS).indexOf(tag));
	}

	@Override
	public void onSearchClick() {
		// A search always shows the outbound results first.
		show(new FragmentResults(), FragmentResults.IS_INBOUND, false);
	}

	@Override
	public void onScheduleItemClick(View v, String page, boolean isInbound) {
		// Example: on a round trip, a tapped outbound departure shows the inbound results, and the
		// inbound tap then falls through to the login check. A one-way tap goes straight to the
		// check.
		if (!isInbound && new SearchObject(this, true).isRoundTrip()) {
			show(new FragmentResults(), FragmentResults.IS_INBOUND, true);
		} else if (new AppUtils(this).checkLogin()) {
			moveToBookingSummary();
		} else {
			// The login goes on top of the results and is marked as coming from the buy process,
			// which is the case moveToBookingSummary handles.
			showLoginFragment(true, true);
		}
	}

	/**
	 * Shows the login screen. With addToBackStack it goes on top of the current screen, which a
	 * login returns to; without, it takes the current screen's place (the account screen, which
	 * sends a signed-out user here from its onResume).
	 */
	public void showLoginFragment(boolean fromBuyProcess, boolean addToBackStack) {
		// mLoginOnTop is kept so that moveToAccountHome knows whether to fall back to the screen
		// beneath or to push a new account screen.
		mLoginOnTop = addToBackStack;
		if (!addToBackStack) {
			// The pop and the following show are queued in this order, so the current screen
			// leaves before the login takes its place on the stack.
			getSupportFragmentManager().popBackStack();
		}
		show(new FragmentAccountLogin(), FragmentAccountLogin.FROM_BUY_PROCESS, fromBuyProcess);
	}

	/**
	 * After a login from the buy process: the summary takes the login screen's place.
	 */
	public void moveToBookingSummary() {
		// Only a login screen is popped. When the user was already signed in, the summary simply
		// goes on top of the results.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAccountLogin) {
			getSupportFragmentManager().popBackStack();
		}
		show(new FragmentBuyBookingSummary(), null);
	}

	/**
	 * After a login: back to the screen the login was put on top of, or else the account screen in
	 * the login's place. keepLogin leaves the login screen on the back stack.
	 */
	public void moveToAccountHome(boolean keepLogin) {
		// Example: the account screen sent a signed-out user here, so it was popped and
		// mLoginOnTop is false. After the login, the login screen is popped and a fresh account
		// screen is pushed, leaving the stack as it was.
		if (!keepLogin) {
			getSupportFragmentManager().popBackStack();
		}
		if (!mLoginOnTop) {
			show(new FragmentAccount(), null);
		}
	}

	@Override
	public void onRegisterClick(View v) {
		// IS_REGISTER true opens the details form for a new account, and AccountTest shows its
		// password row visible.
		show(new FragmentAccountUpdateDetails(), FragmentAccountUpdateDetails.IS_REGISTER, true);
	}

	@Override
	public void onEditAddressClick(View v) {
		// The same form with IS_REGISTER false edits the signed-in account; AccountTest shows it
		// filled in, with the password row hidden.
		show(new FragmentAccountUpdateDetails(), FragmentAccountUpdateDetails.IS_REGISTER, false);
	}

	@Override
	public void onEditPaymentCardsClick(View v) {
		show(new FragmentPaymentCards(), null);
	}

	@Override
	public void onLogOutClick(View v) {
		CustomerObject.logOut(this);
		// Popping inclusively from the bottom removes every back-stack entry, leaving only the
		// home screen that onCreate added without one.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onHowItWorksClick(View v) {
		showWebPage("RewardPoints");
	}

	@Override
	public void onPaymentCardAddClick(View v, boolean fromBuyProcess) {
		// The flag travels under the literal key from_buy_process.
		show(new FragmentPaymentCardAdd(), "from_buy_process", fromBuyProcess);
	}

	@Override
	public void onPaymentCardClick(View v) {
		// The card row's tag holds the card id as an Integer.
		show(new FragmentPaymentCard(), FragmentPaymentCard.PAYMENT_CARD_ID, (Integer) v.getTag());
	}

	/**
	 * The order is paid: the back stack is cleared so that Back can't resubmit the summary.
	 */
	@Override
	public void onAuthorizeClick(String orderId) {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Bundle args = new Bundle();
		args.putString(FragmentBookingConfirmation.BOOKING_REF, orderId);
		// The confirmation is pushed above home, so Back from it lands on home.
		show(new FragmentBookingConfirmation(), args);
	}

	@Override
	public void onTravelInfoClick(View v, String fragmentTag) {
		// The FAQ has its own category screen; every other tag names a web page.
		if ("Faq".equals(fragmentTag)) {
			show(new FragmentFaqCategories(), null);
		} else {
			showWebPage(fragmentTag);
		}
	}

	@Override
	public void onFaqCategoryClick(View v, int id) {
		show(new FragmentFaqItems(), FragmentFaqItems.CATEGORY_ID, id);
	}

	@Override
	public void onLocationClick(View v, int id) {
		show(new FragmentBusStation(), FragmentBusStation.LOCATION_ID, id);
	}

	@Override
	public void onViewMapClick(View v, int locationID, boolean fromBusStation) {
		Bundle args = new Bundle();
		args.putInt(FragmentBusStation.LOCATION_ID, locationID);
		// The flag lets the map's info-window tap know whether a station screen lies beneath it
		// (see onMapInfoWindowClick).
		args.putBoolean(FragmentBusStation.FROM_BUS_STATION, fromBusStation);
		show(new FragmentMap(), args);
	}

	/**
	 * From a station's map the station is underneath, so this goes back to it.
	 */
	@Override
	public void onMapInfoWindowClick(View v, int locationId, boolean fromBusStation) {
		if (fromBusStation) {
			getSupportFragmentManager().popBackStack();
		} else {
			// From any other map, a new station screen is pushed on top.
			show(new FragmentBusStation(), FragmentBusStation.LOCATION_ID, locationId);
		}
	}

	/**
	 * JourneyListAdapter passes the order item id of the tapped journey.
	 */
	@Override
	public void onJourneyClick(View v, int orderItemId) {
		show(new FragmentViewJourney(), FragmentViewJourney.JOURNEY_ID, orderItemId);
	}
}
