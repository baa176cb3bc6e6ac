/*
 * Represents one row of a space list, tagged as a space entry or a divider, holding a name and a
 * Space.
 */
package ly.secret.android.model;

public class SpaceListItem {
    public static enum SpaceListItemType {
        SpaceType,
        DividerType,
    }

    public String name;
    public Space space;
    public SpaceListItemType type;

    public SpaceListItem(SpaceListItemType type, String name, Space space) {
        this.type = type;
        this.name = name;
        this.space = space;
    }
}
