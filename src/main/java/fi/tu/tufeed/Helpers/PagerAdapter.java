/*
 * Supplies the three tabs of a pager and builds a fresh fragment each time the pager asks for a
 * page. Position 2 picks a content, settings or main Oppi fragment from the controller's state at
 * that moment, and getItem also sets the action bar title as a side effect. To switch the Oppi
 * tab, a caller sets a one-shot flag with updateOppiView and then has the pager refresh;
 * getItemPosition consumes the flag. The fields hold the last fragment built for each slot so
 * loginFailed and reloadInfoStrings can be forwarded.
 */
package fi.tu.tufeed.Helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.Fragments.InfoPage;
import fi.tu.tufeed.Fragments.MapPage;
import fi.tu.tufeed.Fragments.OppiContentPage;
import fi.tu.tufeed.Fragments.OppiMainPage;
import fi.tu.tufeed.Fragments.OppiSettingsPage;
import fi.tu.tufeed.R;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by position, so it must keep mNumOfTabs entries.
     */
    private static final CharSequence titles[]={"Info","Sijainti","TU Oppi"};
    private static final int mNumOfTabs = 3;
    private InfoPage tab1 = null;
    private MapPage tab2;
    private OppiMainPage tab3_a = null;
    private OppiContentPage tab3_b = null;
    private OppiSettingsPage tab3_c;
    /**
     * Set by updateOppiView and cleared by the first Oppi fragment checked in getItemPosition.
     */
    private boolean updateFlag;

    private OppiController oController;
    private ActionBar supportActionBar;
    private FragmentManager fmanager;

    public PagerAdapter(FragmentManager fm, OppiController oc, ActionBar abar) {
        super(fm);
        fmanager = fm;
        supportActionBar = abar;
        updateFlag = false;
        oController = oc;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment tfragment;

        switch (position) {

            case 0:
                tab1 = InfoPage.newInstance();
                if(supportActionBar != null)
                    supportActionBar.setTitle(R.string.drawer_title_common);
                tfragment = tab1;
                break;

            case 1:
                tab2 = MapPage.newInstance();
                if(supportActionBar != null)
                    supportActionBar.setTitle(R.string.drawer_title_common);
                tfragment = tab2;
                break;

            case 2:
                // The title comes from the controller, so it follows the state that the fragment
                // below is chosen from.
                if(supportActionBar != null)
                    supportActionBar.setTitle(oController.getTitle());
                // the message and notice states show a single item, the settings state the settings
                if(oController.getOppiState() == OppiController.E_STATE_MESSAGESHOW ||
                        oController.getOppiState() == OppiController.E_STATE_NOTICESHOW) {
                    tab3_b = OppiContentPage.newInstance();
                    tfragment = tab3_b;
                }
                else if(oController.getOppiState() == OppiController.E_STATE_SETTINGS) {
                    tab3_c = OppiSettingsPage.newInstance();
                    tfragment = tab3_c;
                }
                else {
                    tab3_a = OppiMainPage.newInstance();
                    tfragment = tab3_a;
                }
                break;

            default:
                // getCount is 3, so the pager never asks for a position outside 0 to 2.
                tfragment = null;
                break;
        }

        return tfragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 2 get "--" instead of an index error.
        if(position >= 0 && position < mNumOfTabs) {
            return titles[position];
        }
        return "--";
    }

    @Override
    public int getItemPosition(Object object) {

        // With the flag set, the first Oppi fragment the manager still holds gets POSITION_NONE
        // and the flag is cleared, so the pager destroys it and calls getItem(2), which picks a
        // fragment by the new state. Any other fragment, or a later call, gets POSITION_UNCHANGED.
        if(fmanager.getFragments().contains(object)) {
            if ( (object instanceof OppiMainPage) || (object instanceof OppiContentPage) ||
                    (object instanceof OppiSettingsPage) ) {
                if(updateFlag) {
                    updateFlag = false;
                    return POSITION_NONE;
                }
            }
        }

        return POSITION_UNCHANGED;
    }

    public void updateOppiView() {
        // Only marks the Oppi tab as stale; nothing is rebuilt until the pager refreshes.
        updateFlag = true;
    }

    public void loginFailed() {
        // Reaches only the last OppiMainPage built; before one exists the call does nothing.
        if(tab3_a != null) {
            tab3_a.loginFailed();
        }
    }

    public void reloadInfoStrings() {
        if(tab1 != null) {
            tab1.reloadTexts();
        }
    }
}
