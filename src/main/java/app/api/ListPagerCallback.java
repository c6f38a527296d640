/*
 * The one call a list's retry button makes when tapped.
 */
package app.api;

public interface ListPagerCallback {
    void onRetry();
}
