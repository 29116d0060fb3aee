package fi.tu.tufeed.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.tu.tufeed.R;

/**
 * InfoPage is a simple fragment to display server defined
 * texts stored in SharedPreferences.
 */
public class InfoPage extends Fragment {
    /** The fragment callback interface implemented by the hosting activity. */
    private OnFragmentInteractionListener mListener;

    /** Google Analytics tracker instance. */
    private Tracker mTracker;
    /** Tells if the fragment is shown and page impression has been registered to Google Analytics. */
    private boolean isViewShown = false;

    /** Creates new instance of the class. */
    public static InfoPage newInstance() {
        InfoPage fragment = new InfoPage();
        return fragment;
    }

    /** Required empty public constructor */
    public InfoPage() {}

    /**
     * Construction method for page when the fragment is first time created.
     * Sends a {@link com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder}
     * hit to Google Analytics if page hasn't been shown for user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A hit is sent here only when the pager created this page as the shown one; a page
        // created beside it sends its hit from setMenuVisibility once it is shown.
        super.onCreate(savedInstanceState);
        /** Register Page hit to GAnalytics tracker. */
        if (!isViewShown && isMenuVisible())
            registerGaHit();
    }

    /**
     * Inflates the fragments layout to set contents and view objects for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_page, container, false);
        return rootView;
    }


    /** Sets UI text labels on page start */
    @Override
    public void onStart() {
        super.onStart();

        // Texts are reread on every start, so values the server updated in "pubFeedData" appear
        // when the page returns. A missing key shows as an empty label.
        reloadTexts();
    }

    /** Tells the super class to also run onResume */
    @Override
    public void onResume() {
        super.onResume();
    }

    /** Replaces text from Shared preferences to ui labels */
    public void reloadTexts() {
        // Try to reload labels if context exists
        if (getActivity() != null) {
            // Get our preferences object
            SharedPreferences settings = getActivity().getSharedPreferences("pubFeedData", Context.MODE_PRIVATE);
            // Read all text fields into strings
            String txt1 = settings.getString("txt1", "");
            String txt2 = settings.getString("txt2", "");
            String txt3 = settings.getString("txt3", "");

            // Retrieve labels from xml
            TextView txtLabel1 = (TextView) getView().findViewById(R.id.infoTxt1);
            // Set custom text
            txtLabel1.setText(txt1);
            // Retrieve labels from xml
            TextView txtLabel2 = (TextView) getView().findViewById(R.id.infoTxt2);
            // Set custom text
            txtLabel2.setText(txt2);
            // Retrieve labels from xml
            TextView txtLabel3 = (TextView) getView().findViewById(R.id.infoTxt3);
            // Set custom text
            txtLabel3.setText(txt3);
        }
    }

    /** Internally used method to send Google Analytics hit. */
    private void registerGaHit() {
        // Google Analytics initial
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(R.xml.global_tracker);

        // Set screen name and Send a screen view hit
        mTracker.setScreenName("InfoPage");
        // The tracker is created on the first hit and reused for later ones.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Callback method from {@link android.support.v4.app.Fragment}
     * using {@link fi.tu.tufeed.Fragments.InfoPage.OnFragmentInteractionListener}
     * implemented by the hosting activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a readable message if the host activity lacks the
            // interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Callback method from {@link android.support.v4.app.Fragment}
     * using {@link fi.tu.tufeed.Fragments.InfoPage.OnFragmentInteractionListener}
     * implemented by the hosting activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Acceses {@link android.support.v4.app.Fragment#setMenuVisibility(boolean)}
     * to see when fragment is shown. If it is, Google Analytics impression is sent.
     * @see #registerGaHit()
     */
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // A hit needs an existing view. Without one the flag stays false, so onCreate sends
            // the hit later instead.
            if (this.getView() != null)
            {
                registerGaHit();
                isViewShown = true;
            }
            else
            {
                isViewShown = false;
            }
        }
    }

    /**
     * Callback interface implemented by the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        public void InfoPageInteraction(Uri uri);
    }

}
