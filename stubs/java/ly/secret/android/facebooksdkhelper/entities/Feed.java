// Stand-in for the repackaged simple-facebook helper (not served): only the members this app calls.
package ly.secret.android.facebooksdkhelper.entities;

/** A feed post: a message and a link. */
public class Feed {
    private final String message;
    private final String link;

    private Feed(Builder builder) {
        this.message = builder.message;
        this.link = builder.link;
    }

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public static class Builder {
        private String message;
        private String link;

        /** Sets the message. */
        public Builder a(String message) {
            this.message = message;
            return this;
        }

        /** Sets the link. */
        public Builder b(String link) {
            this.link = link;
            return this;
        }

        /** Builds the feed post. */
        public Feed a() {
            return new Feed(this);
        }

        public Builder setMessage(String message) {
            return a(message);
        }

        public Builder setLink(String link) {
            return b(link);
        }

        public Feed build() {
            return a();
        }
    }
}
