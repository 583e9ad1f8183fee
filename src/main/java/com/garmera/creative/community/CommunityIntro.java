/*
 * Runs a two-slide intro where a signed-in user picks a public creative name and a unique nickname
 * before entering the community. On resume, and whenever a sign-in attempt finishes,
 * check_creativenickname sends the user home if a nickname already exists, or to sign-in if there
 * is no session. The Next button checks the input locally, then starts a worker thread that makes
 * three HTTP requests in order: check the name, check the nickname, insert both. It records how
 * far it got in two boolean fields and posts an action code to a main-looper handler. The handler
 * either finishes to home or focuses the field that failed. A shared thread-status flag blocks
 * Back, Next and the layout while the worker runs.
 */
package com.garmera.creative.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFinishUtility;
import com.garmera.creative.cls.ClsTextUtility;
import com.garmera.creative.cls.ClsTheme;
import com.garmera.creative.cls.initialize_content_vars.ClsInitializeContentVars;
import com.garmera.creative.cls.server.ClsHttpBody;
import com.garmera.creative.cls.server.ClsHttpUtility;
import com.garmera.creative.cls.thread.ClsThreadStatus;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.cls.user.ClsUserCache;
import com.garmera.creative.cls.user.ClsUserRefresh;
import com.garmera.creative.cls.user.ClsUserUtility;
import com.garmera.creative.signin.SignInActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityIntro extends AppCompatActivity {

    private MaterialButton buttonback;
    private MaterialButton buttonnext;
    private ProgressBar progressbar;
    private ViewPager viewpager;
    private int[] slidelayouts;
    private ClsSignIn signin;
    private ClsHttpUtility httputility;
    private ClsUserUtility userutility;
    private ClsUserRefresh userrefresh;
    private Thread threadinsertcreativenickname;
    private ClsThreadStatus threadstatusinsertcreativenickname;
    /**
     * Lifecycle marker: 0 after onCreate, onStart and onResume, 1 after onPause and onStop, 2 in
     * onDestroy. ClsActivityStatus.is_running checks it before each Toast, and every error report
     * includes it.
     */
    private int activitystatus;
    /**
     * Whole-string match of 3 to 20 ASCII letters, digits or underscores. For example "john_doe"
     * passes and "jo" fails on length. "a__b" passes the regex but is rejected by the separate
     * "__" check in the Next handler.
     */
    private static final String CREATIVENICKNAME_PATTERN = "^[a-zA-Z0-9_]{3,20}$";
    /**
     * Minimum trimmed length of the creative name. It is checked before the special-character
     * check, so "  Al " (trimmed to "Al", length 2) gets the name-empty toast.
     */
    private static final int CREATIVENAME_MINLENGHT = 3;
    private EditText edittextname;
    private EditText edittextnickname;
    /**
     * Both flags are reset to false at the start of each run_insertcreativenickname call and set
     * by the worker as each server check passes. The runnable reads them to decide on a retry, and
     * the handler reads them to pick which field to blame.
     */
    private boolean checkcreativename;
    private boolean checkcreativenickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // initialize_var's findViewById lookups come after ClsTheme.set_theme has been given
            // the layout id.
            ClsTheme.set_theme(this, R.layout.forum_intro);
            initialize_var();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "onCreate", e.getMessage(), 0, true, this.activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {
            this.activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "onPause", e.getMessage(), 0, true, this.activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            this.activitystatus = 2;
            // Passes the worker thread, its handler and its status to the same
            // ClsThreadUtility.interrupt call the Next handler uses before starting a new worker,
            // then releases the sign-in helper.
            ClsThreadUtility.interrupt(this, this.threadinsertcreativenickname, this.handler_insertcreativenickname, this.threadstatusinsertcreativenickname);
            this.signin.destroy();
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "onDestroy", e.getMessage(), 0, true, this.activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            this.activitystatus = 0;
            // Runs on every resume, so a user who already has a nickname, or who is no longer
            // signed in, is routed away before any refresh is attempted.
            check_creativenickname();
            if (this.signin.is_signedin()) {
                // A full silent sign-in runs when the last sign-in refresh is older than
                // signin_refresh ms. Otherwise only the local user is updated, either when the
                // last update is older than serverurl_refresh ms or when a user edit is newer than
                // the last update. An edit made after the last update therefore triggers
                // update_userlocal even inside the interval.
                if (System.currentTimeMillis() - this.signin.get_lastsigninrefresh() > getResources().getInteger(R.integer.signin_refresh)) {
                    this.signin.silent_signin(this);
                }
                else if (System.currentTimeMillis() - this.signin.get_lastupdaterefresh() > getResources().getInteger(R.integer.serverurl_refresh) || this.userrefresh.get_lasteditrefresh() > this.signin.get_lastupdaterefresh()) {
                    this.signin.update_userlocal();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "onResume", e.getMessage(), 0, true, this.activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            this.activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "onStart", e.getMessage(), 0, true, this.activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            this.activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "onStop", e.getMessage(), 0, true, this.activitystatus);
        }
        super.onStop();
    }

    private void initialize_var() {
        try {
            // signin is created first because ClsUserUtility takes it as a constructor argument.
            this.signin = new ClsSignIn(this);
            this.httputility = new ClsHttpUtility(this);
            this.userutility = new ClsUserUtility(this, this.signin);

            this.activitystatus = 0;

            this.viewpager = findViewById(R.id.viewpager_communityintro);
            this.buttonback = findViewById(R.id.buttonback_communityintro);
            this.buttonnext = findViewById(R.id.buttonnext_communityintro);
            this.progressbar = findViewById(R.id.progressbar_communityintro);
            // Slide order matters: the last entry holds the name fields. Its index (here 1) drives
            // the Finish label, the submit path and where the adapter captures the fields.
            this.slidelayouts = new int[]{R.layout.forum_intro_slide1, R.layout.forum_intro_slide2};
            // Slides are inflated lazily by the adapter, so edittextname and edittextnickname stay
            // null until the last slide is instantiated. That is why enable_layout and
            // run_insertcreativenickname check them for null.
            CommunityIntro.SlidePagerAdapter adapter = new CommunityIntro.SlidePagerAdapter();
            this.viewpager.setAdapter(adapter);

            this.userrefresh = new ClsUserRefresh(this);
            this.threadinsertcreativenickname = null;
            this.threadstatusinsertcreativenickname = new ClsThreadStatus();
            this.checkcreativename = false;
            this.checkcreativenickname = false;
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "initialize_var", e.getMessage(), 0, true, this.activitystatus);
        }
    }

    /**
     * Called on every page selection. It first re-enables everything, then on the last page
     * disables it again if the worker is still running, so swiping back to that slide mid-request
     * still shows the spinner.
     */
    private void initialize_layout(int layoutposition) {
        try {
            enable_layout(true);

            if (layoutposition == this.slidelayouts.length - 1) {
                if (this.threadstatusinsertcreativenickname.is_running()) {
                    enable_layout(false);
                }
                this.buttonnext.setText(getResources().getString(R.string.btn_intro_finish));
            } else {
                this.buttonnext.setText(getResources().getString(R.string.btn_intro_next));
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "initialize_layout", e.getMessage(), 0, true, this.activitystatus);
        }
    }

    /**
     * Swaps the progress bar and the Next button, and toggles the edit fields only if they have
     * been inflated. The Back button is never hidden here.
     */
    private void enable_layout(boolean layoutstatus) {
        try {
            if (layoutstatus) {
                this.progressbar.setVisibility(View.GONE);
                this.buttonnext.setVisibility(View.VISIBLE);
            } else {
                this.progressbar.setVisibility(View.VISIBLE);
                this.buttonnext.setVisibility(View.GONE);
            }

            if (this.edittextname != null) {
                this.edittextname.setEnabled(layoutstatus);
            }
            if (this.edittextnickname != null) {
                this.edittextnickname.setEnabled(layoutstatus);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "enable_layout", e.getMessage(), 0, true, this.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // The system back gesture goes through the same execute_back as the on-screen Back
            // button, so both are ignored while the worker runs.
            this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        execute_back();
                    } catch (Exception e) {
                        new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "handleOnBackPressed", e.getMessage(), 2, true, activitystatus);
                    }
                }
            });

            // Both outcomes of a sign-in attempt, for example the silent_signin started in
            // onResume, re-run check_creativenickname, so the user is routed home or to sign-in
            // either way.
            this.signin.add_signincallback(new ClsSignIn.Callback() {
                @Override
                public void success() {
                    try {
                        check_creativenickname();
                    } catch (Exception e) {
                        new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "success", e.getMessage(), 0, true, activitystatus);
                    }
                }

                @Override
                public void error() {
                    try {
                        check_creativenickname();
                    } catch (Exception e) {
                        new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "error", e.getMessage(), 0, true, activitystatus);
                    }
                }
            });

            this.buttonback.setOnClickListener(view -> {
                try {
                    execute_back();
                } catch (Exception e) {
                    new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

            this.buttonnext.setOnClickListener(view -> {
                try {
                    // Clicks are ignored while a nickname request is in flight.
                    if (!this.threadstatusinsertcreativenickname.is_running()) {
                        // currentpage is the index of the next slide. With two slides, page 0
                        // moves to 1, while page 1 gives 2, which equals the length and takes the
                        // submit path.
                        int currentpage = this.viewpager.getCurrentItem() + 1;
                        if (currentpage < this.slidelayouts.length) {
                            this.viewpager.setCurrentItem(currentpage);
                        } else {

                            String creativename = this.edittextname.getText().toString().trim();

                            if (!creativename.isEmpty() && creativename.length() >= CREATIVENAME_MINLENGHT) {
                                // ClsTextUtility.check_validtext decides whether the name's
                                // characters are acceptable. A rejected name gets focus and the
                                // special-characters toast.
                                if (!ClsTextUtility.check_validtext(this, creativename, true, false, false, false)) {
                                    this.edittextname.requestFocus();

                                    if (ClsActivityStatus.is_running(this.activitystatus)) {
                                        Toast.makeText(CommunityIntro.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // If the nickname field has not been inflated, the click does
                                    // nothing.
                                    if (this.edittextnickname != null) {
                                        String creativenickname = this.edittextnickname.getText().toString().trim();
                                        if (creativenickname.isEmpty()) {
                                            this.edittextnickname.requestFocus();
                                            if (ClsActivityStatus.is_running(this.activitystatus)) {
                                                Toast.makeText(CommunityIntro.this, getResources().getString(R.string.accountedit_nicknameempty), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Pattern pattern = Pattern.compile(CREATIVENICKNAME_PATTERN);
                                            Matcher matcher = pattern.matcher(creativenickname);
                                            // The regex allows runs of underscores, so "ab__c"
                                            // matches but is still rejected by the contains("__")
                                            // test.
                                            if(!matcher.matches() || creativenickname.contains("__")) {
                                                this.edittextnickname.requestFocus();
                                                if (ClsActivityStatus.is_running(this.activitystatus)) {
                                                    Toast.makeText(CommunityIntro.this, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {

                                                // Hiding the Next button here prevents a second
                                                // click in the short gap before the worker itself
                                                // sets the running flag.
                                                enable_layout(false);

                                                // Any previous worker is passed to interrupt before
                                                // its reference is replaced by the new thread.
                                                ClsThreadUtility.interrupt(this, this.threadinsertcreativenickname, this.handler_insertcreativenickname, this.threadstatusinsertcreativenickname);

                                                this.threadinsertcreativenickname = new Thread(this.runnable_insertcreativenickname);
                                                this.threadinsertcreativenickname.start();

                                            }
                                        }
                                    }
                                }
                            } else {
                                this.edittextname.requestFocus();
                                if (ClsActivityStatus.is_running(this.activitystatus)) {
                                    Toast.makeText(CommunityIntro.this, getResources().getString(R.string.accountedit_nameempty), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });

            this.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                public void onPageSelected(int position) {
                    try {
                        initialize_layout(position);
                    } catch (Exception e) {
                        new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "onPageSelected", e.getMessage(), 0, true, activitystatus);
                    }
                }

                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "initialize_click", e.getMessage(), 0, true, this.activitystatus);
        }
    }

    /**
     * Goes back one slide. From slide 0 it leaves through ClsFinishUtility.finish_starthome, and
     * while the worker runs it does nothing.
     */
    private void execute_back() {
        try {
            if (!this.threadstatusinsertcreativenickname.is_running()) {
                int currentpage = this.viewpager.getCurrentItem() - 1;
                if (currentpage >= 0) {
                    this.viewpager.setCurrentItem(currentpage);
                } else {
                    ClsFinishUtility.finish_starthome(CommunityIntro.this);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "execute_back", e.getMessage(), 2, true, this.activitystatus);
        }
    }

    /**
     * An inner (non-static) class, so it can read slidelayouts and assign the activity's edit-text
     * fields.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        SlidePagerAdapter() {}

        public Object instantiateItem(ViewGroup container, int position) {
            try {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // Inflated with attachToRoot false and added to the container only if it has
                    // no parent yet, so the same view is never added twice.
                    View view = inflater.inflate(CommunityIntro.this.slidelayouts[position], container, false);

                    // On the last slide it captures the two field references and pre-fills the
                    // name with the signed-in user's public name. If this slide is instantiated
                    // again, the references are replaced and any typed name is reset.
                    if (position == CommunityIntro.this.slidelayouts.length - 1) {

                        CommunityIntro.this.edittextname = view.findViewById(R.id.edittextname_communityintro);
                        CommunityIntro.this.edittextnickname = view.findViewById(R.id.edittextnickname_communityintro);

                        ClsUser user = CommunityIntro.this.userutility.get_signinuser();
                        CommunityIntro.this.edittextname.setText(CommunityIntro.this.userutility.get_publicname(user));
                    }

                    if (view.getParent() == null) {
                        container.addView(view);
                    }
                    return view;
                }
            } catch (Exception e) {
                new ClsError().add_error(CommunityIntro.this, "SlidePagerAdapter", "instantiateItem", e.getMessage(), 0, true, activitystatus);
            }

            // Returns null when no inflater is available or inflation throws.
            return null;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                container.removeView((View) object);
            } catch (Exception e) {
                new ClsError().add_error(CommunityIntro.this, "SlidePagerAdapter", "destroyItem", e.getMessage(), 0, true, activitystatus);
            }
        }

        public int getCount() {
            return slidelayouts.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Three outcomes. A signed-in user who already has a nickname goes home. No session starts
     * SignInActivity and finishes this screen. A signed-in user without a nickname stays on the
     * intro.
     */
    private void check_creativenickname() {
        try {
            if (this.signin.is_signedin()) {
                if (this.userutility.check_signincreativenickname(this.signin)) {

                    ClsFinishUtility.finish_starthome(CommunityIntro.this);
                }
            } else {
                startActivity(new Intent(this, SignInActivity.class));
                finish();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "check_creativenickname", e.getMessage(), 2, true, this.activitystatus);
        }
    }

    /**
     * Runs on the worker thread and blocks on network calls. Each request is sent only if the
     * previous one returned a non-empty response that response_success accepts. For example, if
     * the name is free but the nickname is taken, checkcreativename ends true,
     * checkcreativenickname false, and the method returns false. Only a successful insert returns
     * true.
     */
    private boolean run_insertcreativenickname() {

        boolean response = false;

        try {
            this.checkcreativename = false;
            this.checkcreativenickname = false;

            if (this.edittextname != null && this.edittextnickname != null && this.signin.is_signedin()) {

                String responseserver = "";

                String creativename = this.edittextname.getText().toString().trim();

                ClsInitializeContentVars initializecontentvars = new ClsInitializeContentVars(this);
                // Each body carries the endpoint path under the key from httpbody_request. The
                // name check also sends the user id, and the nickname check sends only the
                // nickname.
                initializecontentvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "user/check_creativename"));
                initializecontentvars.add_httpbody(new ClsHttpBody("user", signin.get_id()));
                initializecontentvars.add_httpbody(new ClsHttpBody("creativename", creativename));

                responseserver = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

                if (responseserver != null && !responseserver.equals("") && this.httputility.response_success(responseserver)) {
                    this.checkcreativename = true;

                    String creativenickname = this.edittextnickname.getText().toString().trim();

                    initializecontentvars = new ClsInitializeContentVars(this);
                    initializecontentvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "user/check_creativenickname"));
                    initializecontentvars.add_httpbody(new ClsHttpBody("creativenickname", creativenickname));

                    responseserver = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

                    if (responseserver != null && !responseserver.equals("") && this.httputility.response_success(responseserver)) {
                        this.checkcreativenickname = true;

                        initializecontentvars = new ClsInitializeContentVars(this);
                        initializecontentvars.add_httpbody(new ClsHttpBody(getResources().getString(R.string.httpbody_request), "user/insert_creativenickname"));
                        initializecontentvars.add_httpbody(new ClsHttpBody("creativename", creativename));
                        initializecontentvars.add_httpbody(new ClsHttpBody("creativenickname", creativenickname));

                        responseserver = this.httputility.execute_request(initializecontentvars.get_httpbody(), true);

                        if (responseserver != null && !responseserver.equals("") && this.httputility.response_success(responseserver)) {
                            // After a successful insert, the new name and nickname are stored in
                            // the sign-in helper first. get_signinuser then supplies the id and
                            // nickname used to build and refresh the user cache.
                            this.signin.set_creativename(creativename);
                            this.signin.set_creativenickname(creativenickname);

                            ClsUser user = this.userutility.get_signinuser();

                            ClsUserCache usercache = new ClsUserCache(this, this.signin, user.get_id(), user.get_creativenickname());
                            usercache.update_cache(user, System.currentTimeMillis(), true);

                            response = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "CommunityIntro", "run_insertcreativenickname", e.getMessage(), 2, false, this.activitystatus);
        }

        return response;
    }

    /**
     * Bound to the main looper, so the worker's result is handled on the UI thread. Action 0
     * stamps lastupdaterefresh and re-runs check_creativenickname, which routes home if
     * check_signincreativenickname now reports a nickname. Action 1 blames whichever check did not
     * pass. If both passed, the insert itself failed and handler_error is logged. The layout is
     * re-enabled after every action.
     */
    private final Handler handler_insertcreativenickname = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                switch (message.getData().getInt("action")) {
                    case 0 -> {
                        signin.set_lastupdaterefresh(System.currentTimeMillis());
                        check_creativenickname();
                    }
                    case 1 -> {
                        if (!CommunityIntro.this.checkcreativename) {
                            CommunityIntro.this.edittextname.requestFocus();
                            if (ClsActivityStatus.is_running(CommunityIntro.this.activitystatus)) {
                                Toast.makeText(CommunityIntro.this, getResources().getString(R.string.accountedit_nameduplicate), Toast.LENGTH_SHORT).show();
                            }
                        } else if (!CommunityIntro.this.checkcreativenickname) {
                            CommunityIntro.this.edittextnickname.requestFocus();
                            if (ClsActivityStatus.is_running(CommunityIntro.this.activitystatus)) {
                                Toast.makeText(CommunityIntro.this, getResources().getString(R.string.accountedit_nicknameduplicate), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "handler_insertcreativenickname", getResources().getString(R.string.handler_error), 2, true, CommunityIntro.this.activitystatus);
                        }

                    }
                }
                enable_layout(true);
            }catch (Exception e) {
                new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "handler_insertcreativenickname", e.getMessage(), 2, true, CommunityIntro.this.activitystatus);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Worker body. It marks the status running, tries the whole sequence once, and retries once
     * after serverurl_sleep ms only when both checks passed. The retry repeats both checks before
     * the insert. A failed check sends action 1 with no retry, and an exception also sends action
     * 1 before logging.
     */
    private final Runnable runnable_insertcreativenickname = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            Message message = Message.obtain();

            try {
                CommunityIntro.this.threadstatusinsertcreativenickname.set_running(true);

                if (CommunityIntro.this.run_insertcreativenickname()) {
                    bundle.putInt("action", 0);
                } else if(checkcreativename && checkcreativenickname) {
                    Thread.sleep(getResources().getInteger(R.integer.serverurl_sleep));
                    if (CommunityIntro.this.run_insertcreativenickname()) {
                        bundle.putInt("action", 0);
                    } else {
                        bundle.putInt("action", 1);
                    }
                } else {
                    bundle.putInt("action", 1);
                }
                message.setData(bundle);
                CommunityIntro.this.handler_insertcreativenickname.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                CommunityIntro.this.handler_insertcreativenickname.sendMessage(message);
                new ClsError().add_error(CommunityIntro.this, "CommunityIntro", "runnable_insertcreativenickname", e.getMessage(), 2, false, CommunityIntro.this.activitystatus);
            }

            // Cleared after the message is sent on both the normal and the exception path, since
            // the catch block does not return.
            CommunityIntro.this.threadstatusinsertcreativenickname.set_running(false);
        }
    };
}
