/*
 * Holder of one StoredItem, with get, set and a default value.
 */
package app.ui;

public interface ItemStore {
    StoredItem getItem();
    void setItem(StoredItem item);
    StoredItem getDefaultItem();
}
