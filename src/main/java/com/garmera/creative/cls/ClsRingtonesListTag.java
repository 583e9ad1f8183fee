/*
 * Builds a fixed list of 22 ringtone tags when constructed, each with an id and display name taken
 * from string resources and an image URL made from the serverurl_tag prefix plus a file name.
 * After all tags are added, the list is sorted by display name, so the order seen by callers
 * depends on the current locale's strings and not on the order of the code. Any failure is
 * reported through ClsError and leaves list_tag holding only the tags added so far, unsorted.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClsRingtonesListTag {

    /**
     * Public and mutable; callers read it straight after construction, and it is never null once
     * the constructor has started, because the list is created first.
     */
    public List<ClsRingtonesTag> list_tag;

    public ClsRingtonesListTag(Context _context) {

        try {

            // Created before any resource lookup, so even when a later lookup throws, the list
            // exists, possibly empty.
            list_tag = new ArrayList<ClsRingtonesTag>();

            //----------------------------
            ClsRingtonesTag cls_tag1 = new ClsRingtonesTag();

            // The id comes from a resource separate from the display name, so renaming or
            // translating a tag leaves its id unchanged.
            cls_tag1.id = _context.getResources().getString(R.string.tag_ringtones_id_alternative);
            // The name is the sort key used at the end, so a translated name can move this tag to
            // another position.
            cls_tag1.name = _context.getResources().getString(R.string.tag_ringtones_alternative);
            // The file name is appended with no separator, so any slash between the prefix and the
            // file has to be part of serverurl_tag itself.
            cls_tag1.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_alternative.png";

            list_tag.add(cls_tag1);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag2 = new ClsRingtonesTag();

            // Animals tag; its image is tag_animals.png under the same prefix.
            cls_tag2.id = _context.getResources().getString(R.string.tag_ringtones_id_animals);
            cls_tag2.name = _context.getResources().getString(R.string.tag_ringtones_animals);
            cls_tag2.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_animals.png";

            list_tag.add(cls_tag2);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag3 = new ClsRingtonesTag();

            // Android tag, image tag_android.png.
            cls_tag3.id = _context.getResources().getString(R.string.tag_ringtones_id_android);
            cls_tag3.name = _context.getResources().getString(R.string.tag_ringtones_android);
            cls_tag3.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_android.png";

            list_tag.add(cls_tag3);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag4 = new ClsRingtonesTag();

            // Cartoons tag, image tag_cartoons.png.
            cls_tag4.id = _context.getResources().getString(R.string.tag_ringtones_id_cartoons);
            cls_tag4.name = _context.getResources().getString(R.string.tag_ringtones_cartoons);
            cls_tag4.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_cartoons.png";

            list_tag.add(cls_tag4);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag5 = new ClsRingtonesTag();

            // Country tag, image tag_country.png.
            cls_tag5.id = _context.getResources().getString(R.string.tag_ringtones_id_country);
            cls_tag5.name = _context.getResources().getString(R.string.tag_ringtones_country);
            cls_tag5.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_country.png";

            list_tag.add(cls_tag5);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag6 = new ClsRingtonesTag();

            // Dance tag, image tag_dance.png.
            cls_tag6.id = _context.getResources().getString(R.string.tag_ringtones_id_dance);
            cls_tag6.name = _context.getResources().getString(R.string.tag_ringtones_dance);
            cls_tag6.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_dance.png";

            list_tag.add(cls_tag6);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag10 = new ClsRingtonesTag();

            // The effects tag uses the image file tag_effect.png, without the final s; cls_tag10
            // is the seventh tag added, so the variable numbers do not follow the order of
            // addition.
            cls_tag10.id = _context.getResources().getString(R.string.tag_ringtones_id_effects);
            cls_tag10.name = _context.getResources().getString(R.string.tag_ringtones_effects);
            cls_tag10.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_effect.png";

            list_tag.add(cls_tag10);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag9 = new ClsRingtonesTag();

            // Electro tag, image tag_electro.png.
            cls_tag9.id = _context.getResources().getString(R.string.tag_ringtones_id_electro);
            cls_tag9.name = _context.getResources().getString(R.string.tag_ringtones_electro);
            cls_tag9.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_electro.png";

            list_tag.add(cls_tag9);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag15 = new ClsRingtonesTag();

            // Entertainment tag, image tag_entertainment.png.
            cls_tag15.id = _context.getResources().getString(R.string.tag_ringtones_id_entertainment);
            cls_tag15.name = _context.getResources().getString(R.string.tag_ringtones_entertainment);
            cls_tag15.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_entertainment.png";

            list_tag.add(cls_tag15);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag14 = new ClsRingtonesTag();

            // Games tag, image tag_games.png.
            cls_tag14.id = _context.getResources().getString(R.string.tag_ringtones_id_games);
            cls_tag14.name = _context.getResources().getString(R.string.tag_ringtones_games);
            cls_tag14.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_games.png";

            list_tag.add(cls_tag14);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag7 = new ClsRingtonesTag();

            // Hip hop tag, image tag_hiphop.png.
            cls_tag7.id = _context.getResources().getString(R.string.tag_ringtones_id_hiphop);
            cls_tag7.name = _context.getResources().getString(R.string.tag_ringtones_hiphop);
            cls_tag7.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_hiphop.png";

            list_tag.add(cls_tag7);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag13 = new ClsRingtonesTag();

            // Holidays tag, image tag_holidays.png.
            cls_tag13.id = _context.getResources().getString(R.string.tag_ringtones_id_holidays);
            cls_tag13.name = _context.getResources().getString(R.string.tag_ringtones_holidays);
            cls_tag13.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_holidays.png";

            list_tag.add(cls_tag13);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag8 = new ClsRingtonesTag();

            // Instrumental tag, image tag_instrumental.png.
            cls_tag8.id = _context.getResources().getString(R.string.tag_ringtones_id_instrumental);
            cls_tag8.name = _context.getResources().getString(R.string.tag_ringtones_instrumental);
            cls_tag8.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_instrumental.png";

            list_tag.add(cls_tag8);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag16 = new ClsRingtonesTag();

            // Jazz tag, image tag_jazz.png.
            cls_tag16.id = _context.getResources().getString(R.string.tag_ringtones_id_jazz);
            cls_tag16.name = _context.getResources().getString(R.string.tag_ringtones_jazz);
            cls_tag16.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_jazz.png";

            list_tag.add(cls_tag16);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag18 = new ClsRingtonesTag();

            // Latin tag, image tag_latin.png.
            cls_tag18.id = _context.getResources().getString(R.string.tag_ringtones_id_latin);
            cls_tag18.name = _context.getResources().getString(R.string.tag_ringtones_latin);
            cls_tag18.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_latin.png";

            list_tag.add(cls_tag18);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag17 = new ClsRingtonesTag();

            // Movie tag, image tag_movie.png.
            cls_tag17.id = _context.getResources().getString(R.string.tag_ringtones_id_movie);
            cls_tag17.name = _context.getResources().getString(R.string.tag_ringtones_movie);
            cls_tag17.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_movie.png";

            list_tag.add(cls_tag17);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag12 = new ClsRingtonesTag();

            // Music tag, image tag_music.png.
            cls_tag12.id = _context.getResources().getString(R.string.tag_ringtones_id_music);
            cls_tag12.name = _context.getResources().getString(R.string.tag_ringtones_music);
            cls_tag12.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_music.png";

            list_tag.add(cls_tag12);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag22 = new ClsRingtonesTag();

            // The other tag uses the image tag_vintage.png, the only tag whose image file name
            // differs from its resource name.
            cls_tag22.id = _context.getResources().getString(R.string.tag_ringtones_id_other);
            cls_tag22.name = _context.getResources().getString(R.string.tag_ringtones_other);
            cls_tag22.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_vintage.png";

            list_tag.add(cls_tag22);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag19 = new ClsRingtonesTag();

            // Pop tag, image tag_pop.png.
            cls_tag19.id = _context.getResources().getString(R.string.tag_ringtones_id_pop);
            cls_tag19.name = _context.getResources().getString(R.string.tag_ringtones_pop);
            cls_tag19.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_pop.png";

            list_tag.add(cls_tag19);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag27 = new ClsRingtonesTag();

            // The resources and the image file here are spelt raggae; any change has to match the
            // resource names and the file on the server.
            cls_tag27.id = _context.getResources().getString(R.string.tag_ringtones_id_raggae);
            cls_tag27.name = _context.getResources().getString(R.string.tag_ringtones_raggae);
            cls_tag27.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_raggae.png";

            list_tag.add(cls_tag27);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag21 = new ClsRingtonesTag();

            // Rock tag, image tag_rock.png.
            cls_tag21.id = _context.getResources().getString(R.string.tag_ringtones_id_rock);
            cls_tag21.name = _context.getResources().getString(R.string.tag_ringtones_rock);
            cls_tag21.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_rock.png";

            list_tag.add(cls_tag21);
            //----------------------------

            //----------------------------
            ClsRingtonesTag cls_tag20 = new ClsRingtonesTag();

            // Stock tag, image tag_stock.png; this is the last tag added before sorting.
            cls_tag20.id = _context.getResources().getString(R.string.tag_ringtones_id_stock);
            cls_tag20.name = _context.getResources().getString(R.string.tag_ringtones_stock);
            cls_tag20.url = _context.getResources().getString(R.string.serverurl_tag) + "tag_stock.png";

            list_tag.add(cls_tag20);
            //----------------------------

            Collections.sort(list_tag, new Comparator<ClsRingtonesTag>() {

                @Override
                public int compare(ClsRingtonesTag o1, ClsRingtonesTag o2) {

                    // String.compareTo compares UTF-16 code units and is case-sensitive, so "Pop"
                    // comes before "hip hop" because P is 80 and h is 104; Collections.sort is
                    // stable, so tags with equal names keep the order in which they were added.
                    return o1.name.compareTo(o2.name);

                }

            });

        }
        catch (Exception e) {

            // If a resource lookup throws, the sort is skipped and list_tag keeps the tags added
            // so far, in the order they were added.
            new ClsError().add_error(_context, "ClsRingtonesListTag", "ClsRingtonesListTag", e.getMessage(), 0, false, 3);

        }

    }

}
