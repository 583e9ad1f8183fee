/*
 * Activity for picking a community room. It applies the user's theme settings, sets up a toolbar
 * with an up button, and sends the user to SignInActivity when ClsSignIn reports that no one is
 * signed in. Tapping a row in CommunityFavoriteRoomAdapter calls set_communityroom, which hands
 * the chosen room's id and title to ClsBrowseCommunityRoom and closes the activity. Each method
 * reports its exceptions through ClsError instead of letting them propagate.
 */
package com.garmera.creative.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.cls.ClsBrowseCommunityRoom;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.premium.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.user.ClsSignIn;

public class CommunityFavoriteRoom extends AppCompatActivity {

    private ClsSettings settings;
    private ClsPremium premium;
    private ClsSignIn signin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // set_theme runs before super.onCreate and setContentView, because a theme set
            // afterwards would not reach views that are already inflated.
            set_theme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.community_favoriteroom);
            inizialize_var();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityFavoriteRoom", "onCreate", e.getMessage(), true);
        }
    }

    private void set_theme() {
        try {
            settings = new ClsSettings(this);
            if (settings.get_nightmode()) setTheme(R.style.AppTheme_Dark);

            if (settings.get_statusbar()) {
                // With the status bar shown, its colour is only forced on versions below M; with
                // the status bar setting off, the window goes full screen.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityFavoriteRoom", "set_theme", e.getMessage(), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow closes this screen, and the item is still passed to the superclass so
            // its default handling also runs.
            if (item.getItemId() == android.R.id.home) finish();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityFavoriteRoom", "onOptionsItemSelected", e.getMessage(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    private void inizialize_var() {
        try {
            premium = new ClsPremium(this);
            signin = new ClsSignIn(this);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_favoriteroom);
            setTitle(getString(R.string.choose_room));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // This runs after the toolbar is set up. When no user is signed in, the sign-in screen
            // opens and this activity finishes, so it does not stay in the back stack.
            if (!signin.get_signedin()) {
                startActivity(new Intent(this, SignInActivity.class));
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityFavoriteRoom", "inizialize_var", e.getMessage(), true);
        }
    }

    public void set_communityroom(String id, String title) {
        try {
            // The chosen id and title go to a ClsBrowseCommunityRoom built on this activity, and
            // finish then returns to the previous screen.
            ClsBrowseCommunityRoom browsecommunityroom = new ClsBrowseCommunityRoom(CommunityFavoriteRoom.this);
            browsecommunityroom.set_communityroomid(id);
            browsecommunityroom.set_communityroomtitle(title);
            finish();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityFavoriteRoom", "set_communityroom", e.getMessage());
        }
    }

}
