/*
 * Runs the app's main screen: a tabbed pager, a side navigation drawer and a location feed, all
 * tied to a single OppiController. onCreate builds the controller first, then the toolbar, the
 * pager and the drawer, in that order, because each later step uses fields set by the earlier
 * ones. It also starts a public feed load whose result comes back through onPublicFeedLoaded and
 * is cached in SharedPreferences. The controller reports state changes and login failures back
 * here, and these rebuild the drawer menu and refresh the pager. changeToState and onPageSelected
 * both switch the drawer indicator off in detail states, so that the home button acts as "back"
 * there.
 */
package fi.tu.tufeed;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.Fragments.InfoPage;
import fi.tu.tufeed.Fragments.MapPage;
import fi.tu.tufeed.Fragments.OppiContentPage;
import fi.tu.tufeed.Fragments.OppiMainPage;
import fi.tu.tufeed.Fragments.OppiSettingsPage;
import fi.tu.tufeed.Helpers.NavListAdapter;
import fi.tu.tufeed.Helpers.NavMenuItem;
import fi.tu.tufeed.Helpers.OppiUrlHelper;
import fi.tu.tufeed.Helpers.PagerAdapter;
import fi.tu.tufeed.Helpers.PublicDataLoader;
import fi.tu.tufeed.Services.RegistrationIntentService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment, loader and controller listener interfaces so that each of them calls
 * back into this single activity.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener, MapPage.OnFragmentInteractionListener,InfoPage.OnFragmentInteractionListener,
		OppiMainPage.OnFragmentInteractionListener,OppiContentPage.OnFragmentInteractionListener,
		OppiSettingsPage.OnFragmentInteractionListener,PublicDataLoader.OnPublicFeedLoaded,
		OppiController.OppiInteractionListener{

	private DrawerLayout mDrawerLayout;
	/**
	 * Opens the drawer from the home button while its indicator is on. onOptionsItemSelected and
	 * the detail states rely on switching that indicator off.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	// Location stuff
	private LocationRequest mLocationRequest;
	/**
	 * Connected in onResume and disconnected in onPause. Location updates are requested only after
	 * onConnected fires.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Stays null until getLastLocation or onLocationChanged supplies a fix, so the map page can
	 * receive null.
	 */
	private Location userLocation;

	/**
	 * Can be null if getSupportActionBar returns null. It is handed to the PagerAdapter as is.
	 */
	private ActionBar supportActionBar;

	private PagerAdapter adapter;
	/**
	 * Kept as a field so onPublicFeedLoaded can read its data after the load completes.
	 */
	private PublicDataLoader pubLoader;

	private OppiController oppiController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Create OpiController. All context should be dealt with in OpiController hereafter
		oppiController = new OppiController(this,this);

		// Initial calls from user already from the NavigationDrawer -> Should create LeftDrawer after initial handling.
		// All additional over controlling NavigationDrawer calls should come from oppiController
		createCustomToolbar();
		// Must follow createCustomToolbar, because the PagerAdapter is built with
		// supportActionBar, which would still be null before that call.
		createTabLayout();
		// The click listener set here uses mDrawerLayout and the controller, so it has to come
		// after both exist.
		createInitialNavigationDrawer();

        // Client for location services
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

		// Create public feed loader and load feed...
		pubLoader = new PublicDataLoader(this);
		// The loaded data is not read here. It arrives later through the onPublicFeedLoaded
		// callback.
		pubLoader.execute(OppiUrlHelper.apiUrl("public_feed.php"));

		// The registration service starts only if Play services are usable. checkPlayServices may
		// instead show a dialog or finish the activity.
		if (checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state once the view state has
        // been restored.
        mDrawerToggle.syncState();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starting the connection here pairs with the disconnect in onPause. Location requests
        // begin only in onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only disconnects an open connection, since the client may still be connecting or may
        // have failed.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller's feed reload would otherwise go on after the activity is gone.
        oppiController.stopUpdates();
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The item counts as handled unless it falls through to the superclass branch.
		boolean retval = true;
        // The toggle consumes the home press while its indicator is enabled. In detail states the
        // indicator is off, so the press reaches the chain below.
        if(!mDrawerToggle.onOptionsItemSelected(item)){

			// The mark-as-read and mark-as-unread items are checked before the state. Otherwise
			// the home button walks back one level: a message or notice to its list, the forum
			// topics to the forum list, and the forum loader or messages to the topics.
			if(item.getItemId() == R.id.markAsRead)
				oppiController.markItemAsRead();
			else if(item.getItemId() == R.id.markAsUnread)
				oppiController.markItemAsUnread();
			else if(oppiController.getOppiState() == OppiController.E_STATE_MESSAGESHOW)
				changeToState(OppiController.E_STATE_MESSAGELIST, 0);
			else if(oppiController.getOppiState() == OppiController.E_STATE_NOTICESHOW)
				changeToState(OppiController.E_STATE_NOTICELIST, 0);
			else if(oppiController.getOppiState() == OppiController.E_STATE_FORUMTOPICS)
				changeToState(OppiController.E_STATE_FORUMLIST, 0);
			else if(oppiController.getOppiState() == OppiController.E_STATE_FORUMMESSAGES || oppiController.getOppiState() == OppiController.E_STATE_FORUMLOADER){
				// Returning to the topics keeps the current item ID rather than 0.
				changeToState(OppiController.E_STATE_FORUMTOPICS, oppiController.getItemID());
			}else
				retval = super.onOptionsItemSelected(item);
        }

		return retval;
    }

	private boolean checkPlayServices() {
		// Anything other than SUCCESS means Play services are missing, outdated or disabled.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean retval;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The user can act on a recoverable error through this dialog. The method still
				// returns false, so the registration service is not started.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Log.i("TuFeed", "This device is not supported.");
				// With an unrecoverable error the activity closes itself.
				finish();
			}
			retval = false;
		}else
			retval = true;
		return retval;
	}
	/**
	 *
	 * param - Integer, either OppiController.E_STATE_LOGGEDOUT (login) or anything else (everything else) that has been stored in oppiController
	 */
	private void setMenuContent(Integer action){
		// The menu list is rebuilt from scratch and a new adapter is set on every call. The click
		// listener from createInitialNavigationDrawer stays on the ListView.
		ArrayList<NavMenuItem> menuOptions = new ArrayList<NavMenuItem>();
		if(action == OppiController.E_STATE_LOGGEDOUT)
			menuOptions.add(new NavMenuItem(getResources().getString(R.string.drawer_item_login), R.drawable.icon_login, 0, "login"));
		else{
			// The unread notice count becomes the badge on the notices entry. All other entries
			// get 0.
			int unreadCnt = oppiController.getUnreadNoticeCount();
			menuOptions.add(new NavMenuItem(getResources().getString(R.string.drawer_item_notices), R.drawable.notices_icon,
					unreadCnt, "notices"));

			menuOptions.add(new NavMenuItem(getResources().getString(R.string.drawer_item_messages), R.drawable.messages_icon,
					0, "messages"));

			menuOptions.add(new NavMenuItem(getResources().getString(R.string.drawer_item_forums), R.drawable.forums_icon,
					0, "forums"));
			menuOptions.add(new NavMenuItem(getResources().getString(R.string.drawer_item_settings), R.drawable.settings_icon,
					0, "settings"));
			menuOptions.add(new NavMenuItem(getResources().getString(R.string.drawer_item_logout), R.drawable.logout_icon,
					0, "logout"));
		}

		NavListAdapter lv_adapter = new NavListAdapter(this, menuOptions);
		ListView lv = (ListView)findViewById(R.id.navList);
		lv.setClickable(true);
		lv.setAdapter(lv_adapter);
	}

	private void createInitialNavigationDrawer() {
		// The drawer starts with only the login entry until the controller reports a different
		// state.
		setMenuContent(OppiController.E_STATE_LOGGEDOUT);

		ListView lv = (ListView)findViewById(R.id.navList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's identifier string decides the action. Identifiers that match no
				// branch only close the drawer.
				NavMenuItem navItem = (NavMenuItem)lv.getItemAtPosition(position);
				ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
				if(navItem.identifier.compareTo("login")==0){
					// Page 2 is the page whose drawer indicator follows the controller state in
					// onPageSelected.
					viewPager.setCurrentItem(2);
				}else if(navItem.identifier.compareTo("logout")==0){
					viewPager.setCurrentItem(2);
					// Logging out jumps to page 2 and asks the controller. The menu swaps back to
					// login once opiStatechange reports E_STATE_LOGGEDOUT.
					oppiController.tryToLogout();
				}else if(navItem.identifier.compareTo("notices")==0){
					// The state is changed before the page switch, so onPageSelected already reads
					// the new state if the page actually changes.
					changeToState(OppiController.E_STATE_NOTICELIST,0);
					viewPager.setCurrentItem(2);
				}else if(navItem.identifier.compareTo("messages")==0){
					changeToState(OppiController.E_STATE_MESSAGELIST,0);
					viewPager.setCurrentItem(2);
				}else if(navItem.identifier.compareTo("forums")==0){
					changeToState(OppiController.E_STATE_FORUMLIST,0);
					viewPager.setCurrentItem(2);
				}else if(navItem.identifier.compareTo("settings")==0){
					changeToState(OppiController.E_STATE_SETTINGS,0);
					viewPager.setCurrentItem(2);
				}
				// Every click closes the drawer, whichever branch ran.
				mDrawerLayout.closeDrawers();
			}
		});
	}

	private void createCustomToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		supportActionBar = getSupportActionBar();

		if (supportActionBar != null) {
			// Showing the home button is what lets the drawer toggle receive home presses in
			// onOptionsItemSelected.
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeButtonEnabled(true);

		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		// The overrides only call super and add no behaviour of their own.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void createTabLayout() {
		// Set PagerAdapter and OnPageChangeListener for the ViewPager
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter shares the controller and action bar, so the fragments it creates can act on
		// both.
		adapter = new PagerAdapter(getSupportFragmentManager(),oppiController,supportActionBar);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only page 2 hides the indicator, and only in detail states. For example, in
				// E_STATE_MESSAGESHOW the indicator is off on page 2, comes back on when you swipe
				// to page 0, and goes off again on returning to page 2.
				if (position == 2) {
					int state = oppiController.getOppiState();
					if(state==OppiController.E_STATE_MESSAGESHOW || state==OppiController.E_STATE_NOTICESHOW
							|| state==OppiController.E_STATE_FORUMTOPICS || state==OppiController.E_STATE_FORUMLOADER
							|| state == OppiController.E_STATE_FORUMMESSAGES)
						mDrawerToggle.setDrawerIndicatorEnabled(false);
					else
						mDrawerToggle.setDrawerIndicatorEnabled(true);
				} else
					mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		});

		// Bind the tab layout to the view pager
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		viewPagerTab.setViewPager(viewPager);
	}

	@Override
	public void onPublicFeedLoaded() {
		// getData may return null, for example after a failed load. In that case nothing is stored
		// or reloaded.
		JSONObject data = pubLoader.getData();
		String teksti1, teksti2, teksti3;

		if(data != null) {
			try {
				// All three keys are required. If any one is missing, the JSONException returns
				// early and leaves the cached texts untouched.
				teksti1 = data.getString("teksti1").trim();
				teksti2 = data.getString("teksti2").trim();
				teksti3 = data.getString("teksti3").trim();
			} catch (JSONException e) {
				return;
			}

			// The private "pubFeedData" preferences hold the last texts shown, so they can be
			// compared with the new ones.
			SharedPreferences settings = getSharedPreferences("pubFeedData", MODE_PRIVATE);
			String txt1 = settings.getString("txt1", "");
			String txt2 = settings.getString("txt2", "");
			String txt3 = settings.getString("txt3", "");

			// The texts are stored and the info strings reloaded only when at least one trimmed
			// text differs from its cached value.
			if ((teksti1.compareTo(txt1)) != 0 || (teksti2.compareTo(txt2) != 0) || (teksti3.compareTo(txt3) != 0)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("txt1", teksti1);
				editor.putString("txt2", teksti2);
				editor.putString("txt3", teksti3);
				// commit writes synchronously, so the new values are stored before
				// reloadInfoStrings runs.
				editor.commit();
				adapter.reloadInfoStrings();
			}
		}
	}

	@Override
	public void opiStatechange() {
		// The state is passed as the menu action. Only E_STATE_LOGGEDOUT gives the login menu, and
		// any other state gives the notices, messages, forums and logout menu.
		setMenuContent(oppiController.getOppiState());
		// After the drawer menu is rebuilt, the pager is told that the Oppi view content has
		// changed.
		adapter.updateOppiView();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void loginFailed() {
		// The adapter is told about the failure, then its pages are refreshed.
		adapter.loginFailed();
		adapter.notifyDataSetChanged();
	}

	/*
    Location services
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// A new request is built on every connect, since onResume reconnects each time the
		// activity returns.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setInterval(10000); // Update location every ten seconds
		// Limits how often updates are delivered, even when other apps request locations more
		// often.
		mLocationRequest.setFastestInterval(5000);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		// Seeds userLocation right away instead of waiting for the first update. It may return
		// null if no fix is known.
		userLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				// Starts the resolution the result offers. A failed launch is ignored, so location
				// simply stays unavailable.
				connectionResult.startResolutionForResult(this,0);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent.
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update replaces the stored fix. Only the latest location is kept.
		this.userLocation = location;
	}

	/*
	Map stuff
	 */
	@Override
	public Location MapPageRequestLocation() {
		// Returns the latest known fix, or null before any fix has arrived.
		return userLocation;
	}

	/*
		InfoPage
	 */
	@Override
	public void InfoPageInteraction(Uri uri) {

	}

	@Override
	public OppiController getOppiController(){
		return oppiController;
	}

	@Override
	public void changeToState(int newState,int ID) {
		// The message, notice, forum topics, forum loader and forum messages states hide the
		// drawer indicator so the home button acts as "up". This set must match the one in
		// onPageSelected, or the icon shown on page 2 will disagree with the state.
		if(newState==OppiController.E_STATE_MESSAGESHOW || newState==OppiController.E_STATE_NOTICESHOW
				|| newState==OppiController.E_STATE_FORUMTOPICS || newState==OppiController.E_STATE_FORUMLOADER
				|| newState == OppiController.E_STATE_FORUMMESSAGES)
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		else
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		// The indicator is set before delegating, so it already matches the new state when the
		// controller's callbacks refresh the views.
		oppiController.changeToState(newState,ID);
	}
}
