/*
 * Holds typed references to the views of the author_tab1_profile layout so callers can reach them
 * without repeated id lookups. Either inflate overload builds the view tree from that layout and
 * hands it to bind. bind looks up each required child by id in a fixed order, then passes every
 * found view to the private constructor. The root is a SwipeRefreshLayout and is stored both as
 * rootView and as swiperefreshlayoutAccount. If a required child is absent, bind stops at the
 * first missing id and throws, so any binding it returns has every field set.
 */
package com.garmera.creative.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;

/**
 * Every field is final and assigned once in the constructor, so a binding stays tied to the one
 * view tree it was built from; a new tree needs a new binding.
 */
public final class AuthorTab1ProfileBinding implements ViewBinding {
    /**
     * Backs getRoot, and is the same object as swiperefreshlayoutAccount because bind passes the
     * root view for both parameters.
     */
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final ImageButton buttonAddremovefollow;

    @NonNull
    public final ImageButton buttonUserBlock;

    @NonNull
    public final ImageView imageviewuserAccount;

    @NonNull
    public final LinearLayout layoutFansAccount;

    @NonNull
    public final LinearLayout layoutFriendsAccount;

    @NonNull
    public final LinearLayout linearAuthorization;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final HorizontalScrollView linearSocial;

    @NonNull
    public final MaterialCardView materialCardView3;

    /**
     * Not found by id like the other views: bind casts the root itself to fill this field, so
     * calls made through it act on the layout's root.
     */
    @NonNull
    public final SwipeRefreshLayout swiperefreshlayoutAccount;

    @NonNull
    public final TextView textCreativeuser;

    @NonNull
    public final TextView textFacebook;

    @NonNull
    public final TextView textInstagram;

    @NonNull
    public final TextView textModerator;

    @NonNull
    public final TextView textPlaystore;

    @NonNull
    public final TextView textTelegram;

    @NonNull
    public final TextView textTiktok;

    @NonNull
    public final TextView textTwitter;

    @NonNull
    public final TextView textView7;

    @NonNull
    public final TextView textView9;

    @NonNull
    public final TextView textYoutube;

    @NonNull
    public final TextView textviewFansAccount;

    @NonNull
    public final TextView textviewFriendsAccount;

    @NonNull
    public final TextView textviewLink;

    @NonNull
    public final TextView textviewbioAccount;

    @NonNull
    public final TextView textviewcountryAccount;

    @NonNull
    public final TextView textviewnameAccount;

    @NonNull
    public final TextView textviewnickAccount;

    /**
     * Private, so bind is the only path that creates an instance, and each argument has passed its
     * null check first.
     */
    private AuthorTab1ProfileBinding(@NonNull SwipeRefreshLayout rootView,
        @NonNull ImageButton buttonAddremovefollow, @NonNull ImageButton buttonUserBlock,
        @NonNull ImageView imageviewuserAccount, @NonNull LinearLayout layoutFansAccount,
        @NonNull LinearLayout layoutFriendsAccount, @NonNull LinearLayout linearAuthorization,
        @NonNull LinearLayout linearLayout3, @NonNull HorizontalScrollView linearSocial,
        @NonNull MaterialCardView materialCardView3,
        @NonNull SwipeRefreshLayout swiperefreshlayoutAccount, @NonNull TextView textCreativeuser,
        @NonNull TextView textFacebook, @NonNull TextView textInstagram,
        @NonNull TextView textModerator, @NonNull TextView textPlaystore,
        @NonNull TextView textTelegram, @NonNull TextView textTiktok, @NonNull TextView textTwitter,
        @NonNull TextView textView7, @NonNull TextView textView9, @NonNull TextView textYoutube,
        @NonNull TextView textviewFansAccount, @NonNull TextView textviewFriendsAccount,
        @NonNull TextView textviewLink, @NonNull TextView textviewbioAccount,
        @NonNull TextView textviewcountryAccount, @NonNull TextView textviewnameAccount,
        @NonNull TextView textviewnickAccount) {
      this.rootView = rootView;
      this.buttonAddremovefollow = buttonAddremovefollow;
      this.buttonUserBlock = buttonUserBlock;
      this.imageviewuserAccount = imageviewuserAccount;
      this.layoutFansAccount = layoutFansAccount;
      this.layoutFriendsAccount = layoutFriendsAccount;
      this.linearAuthorization = linearAuthorization;
      this.linearLayout3 = linearLayout3;
      this.linearSocial = linearSocial;
      this.materialCardView3 = materialCardView3;
      this.swiperefreshlayoutAccount = swiperefreshlayoutAccount;
      this.textCreativeuser = textCreativeuser;
      this.textFacebook = textFacebook;
      this.textInstagram = textInstagram;
      this.textModerator = textModerator;
      this.textPlaystore = textPlaystore;
      this.textTelegram = textTelegram;
      this.textTiktok = textTiktok;
      this.textTwitter = textTwitter;
      this.textView7 = textView7;
      this.textView9 = textView9;
      this.textYoutube = textYoutube;
      this.textviewFansAccount = textviewFansAccount;
      this.textviewFriendsAccount = textviewFriendsAccount;
      this.textviewLink = textviewLink;
      this.textviewbioAccount = textviewbioAccount;
      this.textviewcountryAccount = textviewcountryAccount;
      this.textviewnameAccount = textviewnameAccount;
      this.textviewnickAccount = textviewnickAccount;
    }

    /**
     * Returns the top of the tree, which the caller must add to a window or parent itself when
     * inflate did not attach it.
     */
    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
      return rootView;
    }

    /**
     * Without a parent, LayoutInflater does not build layout parameters for the root element, so
     * the caller has to supply them when adding the root somewhere.
     */
    @NonNull
    public static AuthorTab1ProfileBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, lets the root's XML layout parameters be applied; passing
     * attachToParent as true with a null parent fails with a NullPointerException at addView.
     */
    @NonNull
    public static AuthorTab1ProfileBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.author_tab1_profile, parent, false);
      // Attaching happens here rather than inside inflate so the view handed to bind is the
      // layout's own root; with true passed to LayoutInflater, it would return the parent instead,
      // and the cast in bind would not get the swipe layout.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    /**
     * The given view must be a SwipeRefreshLayout inflated from author_tab1_profile, or the cast
     * below throws ClassCastException, and every required id must exist beneath it.
     */
    @NonNull
    public static AuthorTab1ProfileBinding bind(@NonNull View rootView) {
      int id;
      // Each step stores its id in id before the null test, so a break out of this labeled block
      // carries the first missing id to the code after it, and lookups past that one never run.
      missingId: {
        // ViewBindings.findChildViewById searches the root's descendants, not the root itself,
        // which is why the root is obtained by a cast further down.
        id = R.id.button_addremovefollow;
        ImageButton buttonAddremovefollow = ViewBindings.findChildViewById(rootView, id);
        if (buttonAddremovefollow == null) {
          break missingId;
        }

        id = R.id.button_userBlock;
        ImageButton buttonUserBlock = ViewBindings.findChildViewById(rootView, id);
        if (buttonUserBlock == null) {
          break missingId;
        }

        id = R.id.imageviewuser_account;
        ImageView imageviewuserAccount = ViewBindings.findChildViewById(rootView, id);
        if (imageviewuserAccount == null) {
          break missingId;
        }

        id = R.id.layout_fans_account;
        LinearLayout layoutFansAccount = ViewBindings.findChildViewById(rootView, id);
        if (layoutFansAccount == null) {
          break missingId;
        }

        id = R.id.layout_friends_account;
        LinearLayout layoutFriendsAccount = ViewBindings.findChildViewById(rootView, id);
        if (layoutFriendsAccount == null) {
          break missingId;
        }

        id = R.id.linear_authorization;
        LinearLayout linearAuthorization = ViewBindings.findChildViewById(rootView, id);
        if (linearAuthorization == null) {
          break missingId;
        }

        id = R.id.linearLayout3;
        LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
        if (linearLayout3 == null) {
          break missingId;
        }

        id = R.id.linear_social;
        HorizontalScrollView linearSocial = ViewBindings.findChildViewById(rootView, id);
        if (linearSocial == null) {
          break missingId;
        }

        id = R.id.materialCardView3;
        MaterialCardView materialCardView3 = ViewBindings.findChildViewById(rootView, id);
        if (materialCardView3 == null) {
          break missingId;
        }

        // The root is cast rather than looked up; a root of the wrong type throws
        // ClassCastException here once the nine earlier lookups have succeeded.
        SwipeRefreshLayout swiperefreshlayoutAccount = (SwipeRefreshLayout) rootView;

        id = R.id.text_creativeuser;
        TextView textCreativeuser = ViewBindings.findChildViewById(rootView, id);
        if (textCreativeuser == null) {
          break missingId;
        }

        id = R.id.text_facebook;
        TextView textFacebook = ViewBindings.findChildViewById(rootView, id);
        if (textFacebook == null) {
          break missingId;
        }

        id = R.id.text_instagram;
        TextView textInstagram = ViewBindings.findChildViewById(rootView, id);
        if (textInstagram == null) {
          break missingId;
        }

        id = R.id.text_moderator;
        TextView textModerator = ViewBindings.findChildViewById(rootView, id);
        if (textModerator == null) {
          break missingId;
        }

        id = R.id.text_playstore;
        TextView textPlaystore = ViewBindings.findChildViewById(rootView, id);
        if (textPlaystore == null) {
          break missingId;
        }

        id = R.id.text_telegram;
        TextView textTelegram = ViewBindings.findChildViewById(rootView, id);
        if (textTelegram == null) {
          break missingId;
        }

        id = R.id.text_tiktok;
        TextView textTiktok = ViewBindings.findChildViewById(rootView, id);
        if (textTiktok == null) {
          break missingId;
        }

        id = R.id.text_twitter;
        TextView textTwitter = ViewBindings.findChildViewById(rootView, id);
        if (textTwitter == null) {
          break missingId;
        }

        id = R.id.textView7;
        TextView textView7 = ViewBindings.findChildViewById(rootView, id);
        if (textView7 == null) {
          break missingId;
        }

        id = R.id.textView9;
        TextView textView9 = ViewBindings.findChildViewById(rootView, id);
        if (textView9 == null) {
          break missingId;
        }

        id = R.id.text_youtube;
        TextView textYoutube = ViewBindings.findChildViewById(rootView, id);
        if (textYoutube == null) {
          break missingId;
        }

        id = R.id.textview_fans_account;
        TextView textviewFansAccount = ViewBindings.findChildViewById(rootView, id);
        if (textviewFansAccount == null) {
          break missingId;
        }

        id = R.id.textview_friends_account;
        TextView textviewFriendsAccount = ViewBindings.findChildViewById(rootView, id);
        if (textviewFriendsAccount == null) {
          break missingId;
        }

        id = R.id.textview_link;
        TextView textviewLink = ViewBindings.findChildViewById(rootView, id);
        if (textviewLink == null) {
          break missingId;
        }

        id = R.id.textviewbio_account;
        TextView textviewbioAccount = ViewBindings.findChildViewById(rootView, id);
        if (textviewbioAccount == null) {
          break missingId;
        }

        id = R.id.textviewcountry_account;
        TextView textviewcountryAccount = ViewBindings.findChildViewById(rootView, id);
        if (textviewcountryAccount == null) {
          break missingId;
        }

        id = R.id.textviewname_account;
        TextView textviewnameAccount = ViewBindings.findChildViewById(rootView, id);
        if (textviewnameAccount == null) {
          break missingId;
        }

        id = R.id.textviewnick_account;
        TextView textviewnickAccount = ViewBindings.findChildViewById(rootView, id);
        if (textviewnickAccount == null) {
          break missingId;
        }

        // Reached only after all 27 lookups found a view; the root appears twice, once as rootView
        // and once as swiperefreshlayoutAccount.
        return new AuthorTab1ProfileBinding((SwipeRefreshLayout) rootView, buttonAddremovefollow,
            buttonUserBlock, imageviewuserAccount, layoutFansAccount, layoutFriendsAccount,
            linearAuthorization, linearLayout3, linearSocial, materialCardView3,
            swiperefreshlayoutAccount, textCreativeuser, textFacebook, textInstagram,
            textModerator, textPlaystore, textTelegram, textTiktok, textTwitter, textView7,
            textView9, textYoutube, textviewFansAccount, textviewFriendsAccount, textviewLink,
            textviewbioAccount, textviewcountryAccount, textviewnameAccount, textviewnickAccount);
      }
      // Turns the numeric id left by the failed lookup into its resource name; for example, if
      // text_facebook is absent, the message ends with a name of the form package:id/text_facebook
      // instead of a bare number.
      String missingId = rootView.getResources().getResourceName(id);
      // The exception is unchecked, so callers need no catch, and it signals a layout that lacks a
      // view this binding requires.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
