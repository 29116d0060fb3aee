package fi.tu.tufeed.Fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fi.tu.tufeed.R;

/** Fragment to display Google Maps. */
public class MapPage extends Fragment implements OnMapReadyCallback {

    /** Callback interface implemented by the hosting activity. */
    private OnFragmentInteractionListener mListener;

    /** Reference to Google Map object. */
    GoogleMap map;
    /** Reference to App Map view. */
    MapView mapView;

    /**
     * Google Analytics hit-sending object.
     * @see GoogleAnalytics
     */
    private Tracker mTracker;

    /**
     * Sets Tracker reference for Google Analytics.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google Analytics initialize
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(R.xml.global_tracker);
        // The pager makes a page it creates as the shown one visible before its tracker exists,
        // so that hit is sent here.
        if (isMenuVisible())
            setMenuVisibility(true);
    }

    /** Creates Map Fragment and retrieves it's reference for own use in class.
     * Also restores maps previous state and registers button actions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // map is reset to null on every new view, so the center button ignores clicks until
        // onMapReady supplies the new map.
        View rootView = inflater.inflate(R.layout.fragment_map_page, container, false);

        // Initialize map object
        map = null;
        // Get custom defined map instance
        mapView = (MapView) rootView.findViewById(R.id.mapview);
        // Try resume map from previous state
        mapView.onCreate(savedInstanceState);
        // Get the map itself directly or set listener to get
        // async trough method call
        mapView.getMapAsync(this);

        // Get button reference
        ImageButton mapCenterBtn = (ImageButton)rootView.findViewById(R.id.mapBtnCenterOnTu);
        // Set onclick actionhandler
        mapCenterBtn.setOnClickListener(onMapCenterClicked);


        // Try initialize the callbacks
        try {
            // Initialization failures are only printed; the view is still returned and getMapAsync
            // has already been requested.
            MapsInitializer.initialize(this.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /** Tells the super class to also run onResume. */
    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its host to forward lifecycle calls; these overrides pass the fragment's
        // own calls on to it.
        mapView.onResume();
    }

    /** Tells the super class to also run onPause. */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /** Tells the super class to also run onDestroyView, which ends the view's MapView. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    /** Tells the super class to also run onLowMemory. */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * Callback method from {@link android.support.v4.app.Fragment}
     * using {@link fi.tu.tufeed.Fragments.MapPage.OnFragmentInteractionListener}
     * implemented by the hosting activity.
     * Checks if the context passed implements the interface
     * instead of simply using try and catch to see if it will go wrong.
     * @param context Reference to interface implementation
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the type up front instead of relying on a failed cast, and throws with a readable
        // message.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /** Sets interface reference to null. */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Acceses {@link android.support.v4.app.Fragment#setMenuVisibility(boolean)}
     * to see when fragment is shown. If it is, Google Analytics impression is sent.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Send a screen view hit if tracker exists
            if (mTracker != null) {
                mTracker.setScreenName("MapPage");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }


    /**
     * Interface callback method from #{@link GoogleMap}. <br />
     * Notifies the implementing classes when the connection with
     * GMaps is successfully setupd. This method accesses
     * {@link OnFragmentInteractionListener#MapPageRequestLocation()} to get current location.
     * @param googleMap The Map retrieved by registering
     *                  {@link com.google.android.gms.maps.OnMapReadyCallback}
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Fill the map
        map = googleMap;

        // Get location data from the listener
        Location myLocation = mListener.MapPageRequestLocation();

        // First enable and get tusers loc
        map.setMyLocationEnabled(true);
        // E action handler to from myLocationbutton
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener(){
            // Returning true consumes the click, so the map's default my-location move does not
            // also run. Returning false when no location is known leaves the default behaviour in
            // place.
            public boolean onMyLocationButtonClick(){
                boolean returnValue = false;
                Location userLocation = mListener.MapPageRequestLocation();
                // The location is requested again on each click rather than reusing the one from
                // onMapReady, so it can be newer. It may still be null.
                if(userLocation != null){
                    // Get and log latlng correctly
                    LatLng curloc = new LatLng(userLocation.getLatitude(),
                            userLocation.getLongitude());
                    // Animate camera with positions
                    map.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(curloc, 15)
                    );
                    returnValue = true;
                }
                // return status
                return returnValue;
            }
        });

        // Add marker to
        map.addMarker(new MarkerOptions()
                .position(new LatLng(61.48664, 23.781208))
                .title("Example School"));

        // With a known location the camera zooms to 15 on the user; otherwise it falls back to the
        // fixed point below at zoom 14.
        if(myLocation != null){
            // Get and log latlng correctly
            LatLng curloc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            Log.i("TuFeed", "-- My Location --");
            Log.i("TuFeed", curloc.toString());
            // Animate camera with positions
            map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(curloc, 15)
            );
        }else{
            Log.i("TuFeed", "-- Unable to get location : zooming to tu --");

            // Get and log latlng correctly
            LatLng curloc = new LatLng(61.48664, 23.781208);
            // Animate camera with positions
            map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(curloc, 14)
            );
        }
    }

    /** Button listener method used to navigate to default location
     * regardless of it being available for use or not. */
    private View.OnClickListener onMapCenterClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // map is null until onMapReady runs, and clicks before that do nothing.
            if(map != null){
                LatLng curloc = new LatLng(61.48664, 23.781208);
                // Animate camera with positions
                map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(curloc, 14)
                );
            }
        }
    };

    /**
     * Callback interface implemented by the hosting activity.
     * Map Page doesn't modify data source but requests it to get.
     */
    public interface OnFragmentInteractionListener {
        /**
         * May return null; both callers in this class handle the null case.
         */
        public Location MapPageRequestLocation();
    }

    /**
     * Instantiates new MapPage fragment.
     */
    public static MapPage newInstance() {
        MapPage fragment = new MapPage();
        return fragment;
    }
}
