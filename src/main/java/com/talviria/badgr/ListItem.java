package com.talviria.badgr;

/**
 * One inventory item. Gson stores the list of them as JSON in shared preferences, so the fields
 * are its keys.
 */
public class ListItem {

    /**
     * Renaming any field renames its JSON key, so lists already saved would load that field as
     * null or 0.
     */
    private String itemName;
    private String itemDescription;
    /**
     * -1 means no limit.
     */
    private int itemLimit;
    private int itemCount;

    /**
     * Package-private. The limit takes -1 for no limit, and the count is stored as given,
     * unchecked.
     */
    ListItem(String itemName, String itemDescription, int itemLimit, int itemCount) {
        this.itemName = itemName;
        this.itemDescription = itemDescription;
        this.itemLimit = itemLimit;
        this.itemCount = itemCount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public int getItemLimit() {
        return itemLimit;
    }

    public void setItemLimit(int itemLimit) {
        this.itemLimit = itemLimit;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
