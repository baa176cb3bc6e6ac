// Stand-in for the repackaged simple-facebook helper (not served): only the members this app calls.
package ly.secret.android.facebooksdkhelper;

/** Facebook permissions the app asks for. */
public enum Permission {
    PUBLISH_ACTION("publish_actions", Type.PUBLISH);

    private final String value;
    private final Type type;

    Permission(String value, Type type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    /** Whether a permission is for reading or for publishing. */
    public enum Type {
        READ,
        PUBLISH
    }
}
