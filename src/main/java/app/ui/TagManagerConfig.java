package app.ui;

/** Holds the Tag Manager base URL. */
class TagManagerConfig {
    /** Base URL. */
    private String baseUrl = "https://www.googletagmanager.com";

    /**
     * Nothing to set up; baseUrl always starts at its default.
     */
    public TagManagerConfig() {
    }

}
