// Stand-in for the repackaged simple-facebook helper (not served): only the members this app calls.
package ly.secret.android.facebooksdkhelper;

/** The app id, namespace and permissions the helper logs in with. */
public class SimpleFacebookConfiguration {
    private final String appId;
    private final String namespace;
    private final Permission[] permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.namespace = builder.namespace;
        this.permissions = builder.permissions;
    }

    public String getAppId() {
        return appId;
    }

    public String getNamespace() {
        return namespace;
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private Permission[] permissions = new Permission[0];

        /** Sets the app id. */
        public Builder a(String appId) {
            this.appId = appId;
            return this;
        }

        /** Sets the namespace. */
        public Builder b(String namespace) {
            this.namespace = namespace;
            return this;
        }

        /** Sets the permissions. */
        public Builder a(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Builds the configuration. */
        public SimpleFacebookConfiguration a() {
            return new SimpleFacebookConfiguration(this);
        }

        public Builder setAppId(String appId) {
            return a(appId);
        }

        public Builder setNamespace(String namespace) {
            return b(namespace);
        }

        public Builder setPermissions(Permission[] permissions) {
            return a(permissions);
        }

        public SimpleFacebookConfiguration build() {
            return a();
        }
    }
}
