/*
 * Public, mutable holder for one list entry; type picks its row layout in OppiTitleListAdapter,
 * and subitems can nest further entries.
 */
package fi.tu.tufeed.Helpers;

import java.util.ArrayList;

public class OppiMessageItem {

    public String title;
    public String content;
    public String sender;
    public String date;
    public int iD;

    public boolean hasBeenRead;

    public int type;

    public ArrayList<OppiMessageItem> subitems;

}
