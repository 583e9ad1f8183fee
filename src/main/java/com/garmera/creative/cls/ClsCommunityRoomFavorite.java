/*
 * Keeps a set of favourite community rooms in the private preferences file CommunityRoomFavorite,
 * as one string with each entry ending in "<;>". add_favorite() and remove_favorite() read that
 * string through the private getter, split it on the separator, and write a rebuilt string back
 * through the private setter. get_favorite() hands out the raw joined string, so callers have to
 * split it themselves. All errors are swallowed and leave the stored value unchanged.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsCommunityRoomFavorite {

    /**
     * Null if the constructor's lookup failed, in which case adds and removes do nothing and
     * get_favorite() returns an empty string.
     */
    private SharedPreferences communityroomfavorite;

    public ClsCommunityRoomFavorite(Context _context) {

        try {

            communityroomfavorite = _context.getSharedPreferences("CommunityRoomFavorite", 0);

        }
        catch (Exception e) {

            //no UI for the exception

        }

    }

    //favorites are kept in one string, each room followed by "<;>"
    private String get_communityroomfavorite() {

        String retVal = "";

        try {

            retVal = communityroomfavorite.getString("communityroomfavorite", "");

        } catch (Exception e) {

            //no UI for the exception

        }

        return retVal;

    }

    private void set_communityroomfavorite(String communityroom) {

        try {

            SharedPreferences.Editor communityroomfavorite_editor = communityroomfavorite.edit();
            communityroomfavorite_editor.putString("communityroomfavorite", communityroom);
            communityroomfavorite_editor.apply();

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    /**
     * Returns the raw stored form, for example "r1<;>r2<;>", with the trailing separator kept; an
     * empty string means no favourites.
     */
    public String get_favorite() {

        return get_communityroomfavorite();

    }

    public void add_favorite(String communityroom) {

        try {

            // An empty store skips the duplicate scan, since there is nothing to compare against.
            if (!get_communityroomfavorite().isEmpty()) {

                // split drops trailing empty strings, so "r1<;>r2<;>" gives exactly ["r1", "r2"]
                // and no blank last entry.
                String[] favororites = get_communityroomfavorite().split("<;>");
                boolean found = false;

                for (int i = 0; i < favororites.length; i++) {

                    if (favororites[i].equals(communityroom)) {

                        found = true;
                        break;

                    }

                }

                // Duplicates are matched exactly and case-sensitively: adding "r1" to "r1<;>"
                // leaves it as is, while adding "R1" appends it as a new entry.
                if (!found) {

                    // Appends after the existing text; adding "r2" to "r1<;>" stores "r1<;>r2<;>",
                    // and insertion order is kept.
                    set_communityroomfavorite(get_communityroomfavorite() + communityroom + "<;>");

                }

            }

            else {

                // The first favourite starts the string, so adding "r1" to an empty store gives
                // "r1<;>".
                set_communityroomfavorite(communityroom + "<;>");

            }

        } catch (Exception e) {

            //no UI for the exception

        }

    }

    public void remove_favorite(String communityroom) {

        try {

            String favororites = get_communityroomfavorite();

            // With nothing stored there is nothing to remove, so no write takes place.
            if (!favororites.isEmpty()){

                StringBuilder remaining = new StringBuilder();

                // Rebuilds the list without every entry equal to the given room; removing "r1"
                // from "r1<;>r2<;>" leaves "r2<;>", and a room that is not present leaves the
                // string as it was.
                for (String favorite : favororites.split("<;>")) {

                    if (!favorite.equals(communityroom)) {

                        remaining.append(favorite).append("<;>");

                    }

                }

                // Removing the last favourite writes an empty string, which reads back as no
                // favourites.
                set_communityroomfavorite(remaining.toString());

            }

        } catch (Exception e) {

            //no UI for the exception

        }

    }

}
