package fi.tu.tufeed.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.Helpers.OppiMessageItem;
import fi.tu.tufeed.R;

/**
 * Just displays selected item content.
 */
public class OppiContentPage extends Fragment {
    /**
     * Callback interface implemented by the hosting activity.
     */
    private OnFragmentInteractionListener mListener;

    /** Oppi controller reference used from activity to retrieve data to display. */
    private OppiController oppiController;
    /** Data object to display. */
    private OppiMessageItem oppiData;

    /**
     * Google Analytics hit-sending object.
     * @see GoogleAnalytics
     */
    private Tracker mTracker;

    /** Creates new instance of the fragment. */
    public static OppiContentPage newInstance() {
        OppiContentPage fragment = new OppiContentPage();
        return fragment;
    }

    /** Tells the super class to also run onCreate. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Google Analytics initialize */
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(R.xml.global_tracker);
    }

    /**
     * Fetches fragment reference and fetches data from OppiController.
     * Sets references to controller and data objects.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_oppi_content_view, container, false);

        // Get controller
        oppiController = mListener.getOppiController();
        // Get active item data this way
        oppiData = oppiController.getOppiDataSingle();

        // get and set text
        TextView tv = (TextView)rootView.findViewById(R.id.textView);
        // Lets the TextView scroll long content itself.
        tv.setMovementMethod(new ScrollingMovementMethod());
        // If the controller finds no item for the current state, the text stays empty.
        if(oppiData != null) {
            tv.setText(oppiData.content);
        }

        // The pager makes a page it creates as the shown one visible before its tracker exists,
        // so that hit is sent here.
        if (isMenuVisible())
            setMenuVisibility(true);

        return rootView;
    }

    /**
     * Inflates Menu depending on state of items.
     * If readed, removes readed button and show unreaded one.
     * Only Notices got buttons so if else,do nothing.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Read and unread buttons exist only for notices. oppiController is null until
        // onCreateView runs, and then no menu is added.
        if(oppiController != null && oppiController.getOppiState() == OppiController.E_STATE_NOTICESHOW)
        {
            inflater.inflate(R.menu.menu_oppi_content, menu);

            // Exactly one of the two items is shown, matching the read state of oppiData when the
            // menu was built.
            if (oppiData.hasBeenRead) {
                // Show unreaded
                menu.findItem(R.id.markAsRead).setVisible(false);
                menu.findItem(R.id.markAsUnread).setVisible(true);
            } else {
                // Show readed
                menu.findItem(R.id.markAsRead).setVisible(true);
                menu.findItem(R.id.markAsUnread).setVisible(false);
            }
        }
    }

    /**
     * Callback method from {@link android.support.v4.app.Fragment}
     * using {@link fi.tu.tufeed.Fragments.OppiContentPage.OnFragmentInteractionListener}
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
     * using {@link fi.tu.tufeed.Fragments.OppiContentPage.OnFragmentInteractionListener}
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
     * Tracker name is different based on Oppi state.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Send a screen view hit if tracker exists
            if (mTracker != null) {
                // In any state other than notice or message view, no screen name is set before the
                // hit is sent.
                if(oppiController.getOppiState() == OppiController.E_STATE_NOTICESHOW)
                    mTracker.setScreenName("OppiContentNotice");
                if(oppiController.getOppiState() == OppiController.E_STATE_MESSAGESHOW)
                    mTracker.setScreenName("OppiContentMessage");

                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * Callback interface implemented by the hosting activity.
     * Used to fetch OppiController reference.
     */
    public interface OnFragmentInteractionListener {
        public OppiController getOppiController();
    }
}
