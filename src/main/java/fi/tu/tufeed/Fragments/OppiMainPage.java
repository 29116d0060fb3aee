/*
 * Fragment for the third tab that builds one of three screens from the controller's current state:
 * a login form, a loading page, or a list of entries. The host activity must implement
 * OnFragmentInteractionListener, because onAttach stores it and onCreateView takes the controller
 * from it. Login is started in tryToLogin and undone visually by loginFailed, which PagerAdapter
 * forwards. A click on a list row asks the host to switch to the state that opens that row.
 * Analytics hits go through a per-instance tracker made in onCreate and are sent from
 * setMenuVisibility.
 */
package fi.tu.tufeed.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.Helpers.OppiMessageItem;
import fi.tu.tufeed.Helpers.OppiTitleListAdapter;
import fi.tu.tufeed.R;

import java.util.ArrayList;

public class OppiMainPage extends Fragment {

    private OnFragmentInteractionListener mListener;
    private OppiController oppiController;
    private Tracker mTracker;

    public interface OnFragmentInteractionListener {
        /**
         * Called with the target state and the iD of the clicked entry, so the host can load that
         * entry.
         */
        void changeToState(int state, int id);
        OppiController getOppiController();
    }

    public static OppiMainPage newInstance() {
        OppiMainPage fragment = new OppiMainPage();
        return fragment;
    }

    public OppiMainPage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One tracker per fragment instance, made once; until onCreate has run it is null and
        // setMenuVisibility sends nothing.
        if(mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mListener has been set by onAttach by this point, and the controller is fetched again
        // each time the view is rebuilt, so setMenuVisibility reads it only after this line has
        // run.
        oppiController = mListener.getOppiController();
        int state = oppiController.getOppiState();

        View v;

        // not logged in
        if(state == OppiController.E_STATE_LOGGEDOUT) {
            v = inflater.inflate(R.layout.fragment_oppi_main_page, container, false);
            Button loginButton = (Button) v.findViewById(R.id.loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToLogin();
                }
            });
        }

        else if(state == OppiController.E_STATE_LOADING) {
            // The loading and forum loader states both show the loader layout, with no listeners
            // attached.
            v = inflater.inflate(R.layout.fragment_oppi_loader_page, container, false);
        }

        else if(state == OppiController.E_STATE_FORUMLOADER) {
            v = inflater.inflate(R.layout.fragment_oppi_loader_page, container, false);
        }

        else {
            v = inflater.inflate(R.layout.fragment_oppi_content_list, container, false);
            ListView lv = (ListView)v.findViewById(R.id.contentList);
            lv.setClickable(true);
            lv.setOnItemClickListener(listClickListener);

            // When the controller has no data, no adapter is set and the list stays empty.
            ArrayList<OppiMessageItem> oppiData = oppiController.getOppiDataAll();

            if (oppiData != null) {
                OppiTitleListAdapter adapter = new OppiTitleListAdapter(v.getContext(), oppiData);
                lv.setAdapter(adapter);
            }
        }

        // The pager makes a page it creates as the shown one visible before its tracker exists,
        // so that hit is sent here.
        if (isMenuVisible())
            setMenuVisibility(true);

        return v;
    }

    public void tryToLogin() {

        String username = "";
        String password = "";

        // With no view yet, nothing is read and no login is started.
        View v = getView();
        if(v != null) {

            EditText et1 = (EditText) v.findViewById(R.id.userAccount);
            if(et1 != null) {
                username = et1.getText().toString();
            }

            EditText et2 = (EditText) v.findViewById(R.id.userPassword);
            if(et2 != null) {
                password = et2.getText().toString();
            }

            // Both fields need at least 4 characters; with 3 characters, such as "abc", the method
            // returns quietly without showing the error text or the loader. A missing field leaves
            // its value empty, which also fails here.
            if (username.length() < 4 || password.length() < 4) {
                return;
            }

            Activity act = this.getActivity();
            if(act != null) {
                InputMethodManager imm = (InputMethodManager)act.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                if(act.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // The earlier error is hidden and the loader shown before the controller call;
            // loginFailed later swaps them back.
            TextView tb = (TextView) v.findViewById(R.id.loginErrorText);
            tb.setVisibility(View.GONE);

            ProgressBar loader = (ProgressBar) v.findViewById(R.id.loginLoader);
            loader.setVisibility(View.VISIBLE);

            oppiController.tryToLogin(username, password);
        }
    }

    public void loginFailed() {
        final View v = getView();

        if (v != null) {
            // Undoes the view changes made by tryToLogin; with no view it does nothing.
            ProgressBar loader = (ProgressBar) v.findViewById(R.id.loginLoader);
            loader.setVisibility(View.GONE);
            TextView tb = (TextView) v.findViewById(R.id.loginErrorText);
            tb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // activity, rather than later in onCreateView.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; onCreateView and the
        // click listener must not run after this.
        mListener = null;
    }

    /**
     * The pager calls this when the tab becomes visible or hidden. Only the logged out, notice list,
     * message list and forum list states set a screen name; other states resend whichever name the
     * tracker last had.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && mTracker != null) {
            if(oppiController.getOppiState() == OppiController.E_STATE_LOGGEDOUT)
                mTracker.setScreenName("OppiMainLogin");
            if(oppiController.getOppiState() == OppiController.E_STATE_NOTICELIST)
                mTracker.setScreenName("OppiMainNotices");
            if(oppiController.getOppiState() == OppiController.E_STATE_MESSAGELIST)
                mTracker.setScreenName("OppiMainMessages");
            if(oppiController.getOppiState() == OppiController.E_STATE_FORUMLIST)
                mTracker.setScreenName("OppiMainForums");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // The row's position indexes the adapter's list, and the entry's iD is passed on as
            // the id for the next state.
            OppiMessageItem oItem = (OppiMessageItem)l.getAdapter().getItem(position);

            // map the current list state to the state that loads the selected item
            switch(oppiController.getOppiState()) {
                // Clicks in states other than the notice, message and forum lists and the forum
                // topics are ignored.
                case OppiController.E_STATE_NOTICELIST:
                    mListener.changeToState(OppiController.E_STATE_NOTICESHOW, oItem.iD);
                    break;
                case OppiController.E_STATE_MESSAGELIST:
                    mListener.changeToState(OppiController.E_STATE_MESSAGESHOW, oItem.iD);
                    break;
                case OppiController.E_STATE_FORUMLIST:
                    mListener.changeToState(OppiController.E_STATE_FORUMTOPICS, oItem.iD);
                    break;
                case OppiController.E_STATE_FORUMTOPICS:
                    mListener.changeToState(OppiController.E_STATE_FORUMLOADER, oItem.iD);
                    break;
            }
        }
    };
}
