/*
 * Stand-in for richlinkpreview's ResponseListener (not served by the registry): called on the main
 * thread with the page's preview data, or with the error that stopped the fetch.
 */
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}
