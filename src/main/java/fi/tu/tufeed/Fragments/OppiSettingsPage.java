/*
 * Settings tab whose view holds a push-notice switch; changing the switch only writes a debug log
 * line. The controller is taken from the host through the listener in onCreateView, so onAttach
 * must run first. A tracker made in onCreate sends an "OppiSettings" screen view each time the
 * page becomes visible.
 */
package fi.tu.tufeed.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.R;

/**
 * Settings tab, shown by PagerAdapter when the controller's state is E_STATE_SETTINGS. The host must implement
 * this class's own OnFragmentInteractionListener.
 */
public class OppiSettingsPage extends Fragment {

    private OppiController oppiController;
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;

    public static OppiSettingsPage newInstance() {
        OppiSettingsPage fragment = new OppiSettingsPage();
        return fragment;
    }

    public OppiSettingsPage() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mTracker == null) {
            // Made only once per instance; setMenuVisibility checks for null because the pager can
            // call it before onCreate.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mListener is set in onAttach, which runs before the view is built.
        oppiController = mListener.getOppiController();

        View v = inflater.inflate(R.layout.fragment_oppi_settings_view,container,false);
        Switch push_notices = (Switch)v.findViewById(R.id.switch_push_notices);
        push_notices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("TuFeed", "---");
            }
        });

        // The pager makes a page it creates as the shown one visible before its tracker exists,
        // so that hit is sent here.
        if (isMenuVisible())
            setMenuVisibility(true);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails at attach time with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached activity is not kept; onCreateView must not run after detach.
        mListener = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && mTracker != null) {
            mTracker.setScreenName("OppiSettings");
            // Every switch to visible sends a new hit, so leaving the tab and coming back counts
            // twice.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * A host of this page needs only getOppiController, which is also declared by OppiMainPage's
     * listener.
     */
    public interface OnFragmentInteractionListener {
        OppiController getOppiController();
    }
}
