package app.ui;

/**
 * Marks a type; it carries no members.
 */
public @interface Marker {
}
