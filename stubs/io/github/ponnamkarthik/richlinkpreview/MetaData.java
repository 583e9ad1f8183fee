/*
 * Stand-in for richlinkpreview's MetaData (not served by the registry): what a page says about
 * itself; a value the page does not give is null.
 */
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {

    String title;
    String description;
    String imageurl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageurl() {
        return imageurl;
    }
}
