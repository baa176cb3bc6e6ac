/*
 * Supplies a primary ContentHandle and a secondary ContentSource to callers.
 */
package app.ui;

interface ResourceProvider {
    ContentHandle getPrimary();
    ContentSource getSecondary();
}
