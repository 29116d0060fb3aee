/*
 * Public, mutable holder for one menu entry; note the constructor takes identifier last, after
 * iconAsset and badgeCnt.
 */
package fi.tu.tufeed.Helpers;

public class NavMenuItem {
    public String name;
    public String identifier;
    public Integer iconAsset;
    public Integer badgeCnt;

    public NavMenuItem(String name, Integer iconAsset, Integer badgeCnt, String identifier) {
        this.name = name;
        this.identifier = identifier;
        this.iconAsset = iconAsset;
        this.badgeCnt = badgeCnt;
    }
}
