/*
 * Shows one mockup read from the intent's extras. Each time the screen resumes, a worker thread
 * counts a view and rereads the author, the like count and the signed-in user's like and favourite
 * state from the server. Worker threads store results in fields or post a runnable, then send one
 * of the ACTION_ codes to uiHandler, which redraws the counters, refreshes the comment list or
 * closes the card on the main thread. Comments are paged by offset. The like, favourite, comment,
 * approve and remove actions each send one request and report success or failure through the same
 * handler.
 */
package com.garmera.creative.mockup;

import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.SettingsPreferences;
import app.core.ThemeUtility;
import app.http.RequestParam;
import app.http.RequestService;
import app.http.InsertIdHelper;
import app.mockup.home.MockupCardBottomsheet;
import app.mockup.home.MockupCardCommentBottomsheet;
import comment.Comment;
import comment.CommentSerializer;
import app.mockup2.Mockup;
import app.mockup2.MockupCardCache;
import app.mockup2.MockupRefresh;
import app.mockup2.MockupUtility;
import app.session.SignInManager;
import app.session.User;
import app.session.UserUtility;
import analytics.ScreenTracker;
import threads.ThreadHelper;

import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garmera.creative.R;
import com.garmera.creative.cls.colorize_chars.ClsColorizeCharsUtility;
import com.garmera.creative.mockup_editor.MockupEditorActivity;
import com.garmera.creative.signin.SignInActivity;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Written from its callers (the home tabs, search, author and notification lists open it with a
 * mockup's bundle; MockupCardBottomsheet, WallpaperLoadListener and ActivityResultHandler read
 * it): the card of one mockup. It shows the mockup's image, title, text and author, counts the
 * signed-in user's view, keeps the like and favourite of the signed-in user in step with the
 * server, opens the likes list and the editor with this mockup, and runs the actions of its
 * bottom sheet.
 */
public class MockupCard extends AppCompatActivity {

    /**
     * 0 while resumed, 1 after onPause, 2 once destroyed; passed to every ErrorLogger call.
     */
    public int activityState;

    public SettingsPreferences themeHelper;
    public SignInManager session;
    public MockupUtility mockupUtility;
    public UserUtility userUtility;
    public RequestService serverRequest;
    public MockupRefresh mockupRefresh;
    public MockupCardCache cardCache;

    // The mockup shown and its author.
    public Mockup mockup;
    public User author;

    public NestedScrollView scrollView;
    public ImageView mockupImageView;
    private TextView titleView;
    private TextView textView;
    private TextView likesView;
    private TextView sizeView;
    private TextView authorView;
    private ImageView authorImageView;
    private ImageButton likeButton;
    private ImageButton favoriteButton;

    /**
     * Written by the load thread and by toggle's result, and shown only through showCounters on
     * the main thread.
     */
    public boolean liked;
    public boolean favorite;
    public int likes;

    // The comments under the mockup (MockupCardCommentAdapter and its sheet read these).
    public CommentSerializer commentParser;
    public ClsColorizeCharsUtility colorizer;
    public MockupCardCommentBottomsheet commentBottomsheet;
    public Intent authorIntent;
    public ActivityOptions activityOptions;
    /**
     * The comment adapter's backing list, changed only inside runOnUiThread blocks; the adapter is
     * then told through ACTION_COMMENTS.
     */
    private final ArrayList<Comment> comments = new ArrayList<>();
    private RecyclerView commentsView;
    private MultiAutoCompleteTextView commentInput;
    /**
     * Blocks a second page request while one is running, so the same offset is not fetched twice.
     */
    private boolean commentsLoading;

    /**
     * The running load. While it is alive it blocks resumeThreads (unless forced) and toggle,
     * since it may overwrite liked, favorite and likes.
     */
    private Thread loadThread;
    /**
     * Set while a like or favourite request is running, so a double tap sends one request.
     */
    private boolean toggling;
    private MockupCardBottomsheet bottomsheet;
    /**
     * Registered during onCreate, because registerForActivityResult has to be called before the
     * activity is started.
     */
    private ActivityResultLauncher<Intent> editLauncher;

    // What the worker thread hands to the main thread.
    private static final int ACTION_LOADED = 0;
    private static final int ACTION_LIKE = 1;
    private static final int ACTION_FAVORITE = 2;
    private static final int ACTION_REMOVED = 3;
    private static final int ACTION_ERROR = 4;
    private static final int ACTION_COMMENTS = 5;
    private static final int ACTION_COMMENT_SENT = 6;

    /**
     * Bound to the main looper, so every case runs on the UI thread whatever thread sent the
     * message.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case ACTION_LOADED:
                    case ACTION_LIKE:
                    case ACTION_FAVORITE:
                        // These three only change the counter fields, so one redraw covers them.
                        showCounters();
                        break;
                    case ACTION_REMOVED:
                        // The time is recorded in MockupRefresh before the card leaves for home.
                        mockupRefresh.setLastEditRefresh(System.currentTimeMillis());
                        FinishUtility.finishToHome(MockupCard.this);
                        break;
                    case ACTION_COMMENTS:
                        commentsView.getAdapter().notifyDataSetChanged();
                        break;
                    case ACTION_COMMENT_SENT:
                        commentInput.setText("");
                        // The input is cleared and the first page reloaded, replacing the list
                        // instead of appending to it.
                        loadComments(true);
                        break;
                    case ACTION_ERROR:
                        Toast.makeText(MockupCard.this, getResources().getString(R.string.handler_error), Toast.LENGTH_SHORT).show();
                        // Redrawing puts the buttons back to the unchanged liked and favourite
                        // values.
                        showCounters();
                        break;
                }
            } catch (Exception e) {
                // Exceptions in any case are caught and logged instead of propagating out of the
                // handler.
                new ErrorLogger().logError(MockupCard.this, "MockupCard", "handleMessage", e.getMessage(), 0, true, activityState);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // setTheme receives the layout, and the view lookups in initializeVars run after it.
            // checkIntent needs the utilities built there, and initializeClicks needs the views.
            // Errors are logged and the activity stays open.
            ThemeUtility.setTheme(this, R.layout.mockup_card);
            initializeVars();
            checkIntent(getIntent());
            initializeClicks();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupCard", "onCreate", e.getMessage(), 0, true, activityState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = 0;
        // This runs after onCreate and on every return to the screen, so each return repeats the
        // view request and the reads unless the previous load is still running.
        resumeThreads(false);
    }

    @Override
    protected void onPause() {
        activityState = 1;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityState = 2;
        destroyThreads();
        super.onDestroy();
    }

    private void initializeVars() {
        activityState = 0;
        themeHelper = new SettingsPreferences(this);
        session = new SignInManager(this);
        mockupUtility = new MockupUtility(this);
        userUtility = new UserUtility(this, session);
        serverRequest = new RequestService(this);
        mockupRefresh = new MockupRefresh(this);

        scrollView = findViewById(R.id.nestedscrollview);
        mockupImageView = findViewById(R.id.imageview_mockupcard);
        titleView = findViewById(R.id.textviewtitle_mockupcard);
        textView = findViewById(R.id.textviewtext_mockupcard);
        likesView = findViewById(R.id.textview_viewlike);
        sizeView = findViewById(R.id.textviewcounter_size);
        authorView = findViewById(R.id.textviewusernick_post);
        authorImageView = findViewById(R.id.imageviewuser_post);
        likeButton = findViewById(R.id.button_like);
        commentParser = new CommentSerializer(this);
        colorizer = new ClsColorizeCharsUtility(this);
        commentInput = findViewById(R.id.mactextviewcomment_card);
        commentsView = findViewById(R.id.recyclercomments_mockupcard);
        commentsView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the list object itself, which later loads clear and fill in place
        // instead of replacing it.
        commentsView.setAdapter(new MockupCardCommentAdapter(comments, this));
        favoriteButton = findViewById(R.id.button_favorite);

        // An edit that comes back with the mockup's id reloads the card (ActivityResultHandler).
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this));

        new ScreenTracker(this).trackScreen("MockupCard");
    }

    /** Reads the mockup and its author from the intent's extras; without a valid mockup the card closes. */
    public void checkIntent(Intent intent) {
        try {
            mockup = mockupUtility.mockupFromIntent(intent);
            // With an invalid mockup the fields below stay unset; resumeThreads and loadComments
            // check the mockup first and return at once.
            if (!mockupUtility.isValidMockup(mockup)) {
                FinishUtility.finishToHome(this);
                return;
            }
            author = userUtility.getUserFromBundle(intent.getExtras(), true);
            cardCache = new MockupCardCache(this, mockup.getMockupId(), session);
            cardCache.createCache(mockup);
            // The flags start at false and 0 until the first load answers, so the card opens
            // showing no like.
            liked = false;
            favorite = false;
            likes = 0;
            showMockup();
        } catch (Exception e) {
            new ErrorLogger().logError(this, "MockupCard", "checkIntent", e.getMessage(), 0, true, activityState);
        }
    }

    private void showMockup() {
        // Mockup keeps each JSON key under the field of that name: "title" in title, "text" in
        // text, "url" in url, "screenresolution" in screenResolution.
        titleView.setText(mockup.getTitle());
        textView.setText(mockup.getText());
        sizeView.setText(mockup.getScreenResolution());
        authorView.setText(userUtility.getPublicNickname(author));
        userUtility.loadPhoto(author, authorImageView);
        Glide.with(this).load(mockup.getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_no_wallpaper).listener(new WallpaperLoadListener(this)).into(mockupImageView);
        showCounters();
    }

    private void showCounters() {
        // The author is set again here because the load thread may have replaced it with the
        // server's copy.
        authorView.setText(userUtility.getPublicNickname(author));
        userUtility.loadPhoto(author, authorImageView);
        likesView.setText(String.valueOf(likes));
        // The same icons the fullscreen pager shows for the two states.
        likeButton.setImageResource(liked ? R.drawable.likes_select : R.drawable.likes);
        favoriteButton.setImageResource(favorite ? R.drawable.favorite_select : R.drawable.favorite);
    }

    private void initializeClicks() {
        findViewById(R.id.button_option).setOnClickListener(v -> openBottomsheet());
        findViewById(R.id.imagebutton_reply).setOnClickListener(v -> insertComment());
        likeButton.setOnClickListener(v -> toggle(true));
        favoriteButton.setOnClickListener(v -> toggle(false));
        likesView.setOnClickListener(v -> {
            Intent intent = new Intent(this, MockupLikesActivity.class);
            // The likes list receives the mockup as a bundle built from the current object.
            intent.putExtras(mockupUtility.mockupToBundle(mockup));
            startActivity(intent);
        });
        // The fullscreen pager pages through the list the card was opened from (the request the
        // list put in the extras).
        mockupImageView.setOnClickListener(v -> {
            Intent intent = new Intent(this, MockupFullscreenActivity.class);
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        });
        Button use = findViewById(R.id.button_use);
        use.setOnClickListener(v -> {
            Intent intent = new Intent(this, MockupEditorActivity.class);
            // The editor receives the same bundle as the likes list.
            intent.putExtras(mockupUtility.mockupToBundle(mockup));
            startActivity(intent);
        });
    }

    /** Called once the image has loaded or failed: the shared-element transition may go on. */
    public void initializeImageViewTransition() {
        supportStartPostponedEnterTransition();
    }

    /** Writes the mockup (with a colour found from its image) back to the card's cache. */
    public void updateCacheMockup() {
        if (cardCache != null) cardCache.updateCache(mockup, System.currentTimeMillis(), false);
    }

    /** Counts the view and reads the signed-in user's like and favourite and the like count. */
    public void resumeThreads(boolean force) {
        // force starts a second load even while one is alive. Without it, a running load makes
        // this call do nothing, which also skips the comment reload below.
        if (!mockupUtility.isValidMockup(mockup) || (loadThread != null && loadThread.isAlive() && !force)) return;
        loadThread = new Thread(() -> {
            try {
                // The answer of the view request is not read.
                request("mockup/update_viewsmockup");
                // The lists carry only the author's id ("user"): the author is read from the server.
                ArrayList<RequestParam> userParams = new ArrayList<>();
                userParams.add(new RequestParam(getResources().getString(R.string.httpbody_request), "user/get_user"));
                userParams.add(new RequestParam("id", mockup.getUserId()));
                String user = serverRequest.executeRequest(userParams, true);
                // A non-array or empty answer keeps the author read from the intent. The answer is
                // parsed twice, once to check its length and once to read the first object.
                if (user != null && user.startsWith("[") && new JSONArray(user).length() > 0) {
                    author = userUtility.getUserFromJson(new JSONArray(user).getJSONObject(0));
                }
                String answer = request("like/get_likesmockup");
                // A non-numeric answer makes parseInt throw; the catch below logs it and no
                // ACTION_LOADED is sent, so nothing is redrawn.
                if (answer != null && !answer.isEmpty()) likes = Integer.parseInt(answer.trim());
                // Signed-out users keep the previous values, which are false after checkIntent.
                if (session.isSignedIn()) {
                    liked = serverRequest.isSuccessResponse(request("like/check_likemockup"));
                    favorite = serverRequest.isSuccessResponse(request("favorite/check_favoritemockup"));
                }
                // The fields were written on this thread; the handler reads them on the main
                // thread when it redraws.
                uiHandler.sendEmptyMessage(ACTION_LOADED);
            } catch (Exception e) {
                new ErrorLogger().logError(this, "MockupCard", "run_loadmockup", e.getMessage(), 1, false, activityState);
            }
        });
        loadThread.start();
        // The comment list is reloaded from the first page alongside the counts.
        loadComments(true);
    }

    /** The first page of comments (reset), or the next one after those shown. */
    private void loadComments(boolean reset) {
        if (!mockupUtility.isValidMockup(mockup) || commentsLoading) return;
        commentsLoading = true;
        // Taken on the calling thread: with 20 comments shown, the next page asks for lastlimit 20
        // and the configured scroll limit.
        final int offset = reset ? 0 : comments.size();
        new Thread(() -> {
            try {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/get_commentsmockup"));
                params.add(new RequestParam("mockup", mockup.getMockupId()));
                params.add(new RequestParam("lastlimit", String.valueOf(offset)));
                params.add(new RequestParam("limit", String.valueOf(getResources().getInteger(R.integer.serverurl_scrolllimit))));
                String answer = serverRequest.executeRequest(params, true);
                // Any answer that is not a JSON array leaves the list as it is and sends no
                // message.
                if (answer != null && answer.startsWith("[")) {
                    JSONArray array = new JSONArray(answer);
                    ArrayList<Comment> page = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) page.add(commentParser.fromJson(array.getJSONObject(i), session, "mockup"));
                    // The list is changed on the main thread, and the adapter is notified
                    // afterwards through the handler.
                    runOnUiThread(() -> {
                        if (reset) comments.clear();
                        comments.addAll(page);
                        uiHandler.sendEmptyMessage(ACTION_COMMENTS);
                    });
                }
            } catch (Exception e) {
                new ErrorLogger().logError(this, "MockupCard", "run_loadcomments", e.getMessage(), 1, false, activityState);
            } finally {
                // Cleared after success and failure alike, so a failed page does not block later
                // loads.
                commentsLoading = false;
            }
        }).start();
    }

    public void loadMoreComments2() {
        loadComments(false);
    }

    /** Opens authorIntent (set by the comment list) with activityOptions. */
    public void openIntentOrRewardAd() {
        // Does nothing until authorIntent has been set; activityOptions, when set, are passed as
        // the start bundle.
        if (authorIntent == null) return;
        if (activityOptions != null) startActivity(authorIntent, activityOptions.toBundle());
        else startActivity(authorIntent);
    }

    private void insertComment() {
        if (!session.isSignedIn()) {
            startActivity(new Intent(this, SignInActivity.class));
            return;
        }
        final String text = commentInput.getText().toString().trim();
        // Blank input, or a mockup that is not approved, sends nothing and shows no message.
        if (text.isEmpty() || !mockup.isStatusApproved()) return;
        new Thread(() -> {
            // The comment id is the approved-comment prefix followed by a number fetched on this
            // worker thread. An invalid number skips the request and ends in the error toast.
            int insertId = InsertIdHelper.getInsertId(this);
            boolean sent = false;
            if (InsertIdHelper.isValidId(insertId)) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/insert_commentmockup"));
                params.add(new RequestParam("comment", getResources().getString(R.string.commenttype_approved) + insertId));
                params.add(new RequestParam("mockup", mockup.getMockupId()));
                params.add(new RequestParam("mockupuser", mockup.getUserId()));
                params.add(new RequestParam("text", text));
                sent = serverRequest.isSuccessResponse(serverRequest.executeRequest(params, true));
            }
            uiHandler.sendEmptyMessage(sent ? ACTION_COMMENT_SENT : ACTION_ERROR);
        }).start();
    }

    // ----- The comment sheet's actions ----->

    public void replyToComment(Comment comment) {
        String nickname = userUtility.getPublicNickname(comment.getAuthor());
        // Replaces any text typed so far with the mention, then puts the cursor after the trailing
        // space so the reply can be typed straight on.
        commentInput.setText("@" + nickname + " ");
        commentInput.setSelection(commentInput.getText().length());
        commentInput.requestFocus();
    }

    public void copyCommentText(Comment comment) {
        copy(comment.getText());
    }

    /** By mail, as the cards report their content. */
    public void reportComment(Comment comment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " - " + "Report Comment");
        // The body carries the card link, the comment id and its text, so the report names exactly
        // one comment.
        intent.putExtra(Intent.EXTRA_TEXT, "mockup: " + link() + "\ncomment: " + comment.getId() + "\n" + comment.getText() + "\n\n\n");
        startActivity(intent);
    }

    public void confirmRemoveComment(int position, Comment comment) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.remove))
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                    new Thread(() -> {
                        ArrayList<RequestParam> params = new ArrayList<>();
                        params.add(new RequestParam(getResources().getString(R.string.httpbody_request), "comment/remove_commentmockup"));
                        params.add(new RequestParam("comment", comment.getId()));
                        boolean removed = serverRequest.isSuccessResponse(serverRequest.executeRequest(params, true));
                        runOnUiThread(() -> {
                            // The row is removed only if the same comment is still at that
                            // position, since a reload may have changed the list while the request
                            // ran.
                            if (removed && position < comments.size() && comments.get(position).getId().equals(comment.getId())) comments.remove(position);
                            uiHandler.sendEmptyMessage(removed ? ACTION_COMMENTS : ACTION_ERROR);
                        });
                    }).start();
                    // The dialog closes at once; the outcome arrives later through the handler.
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss())
                .show();
    }

    public void destroyThreads() {
        ThreadHelper.stopThread(this, loadThread, uiHandler, null);
        // Dropping the reference lets the next resumeThreads start a new load instead of being
        // blocked by the old one.
        loadThread = null;
    }

    private String request(String action) {
        ArrayList<RequestParam> params = new ArrayList<>();
        // Each such request names the action and the mockup id; the raw answer is handed back for
        // the caller to test.
        params.add(new RequestParam(getResources().getString(R.string.httpbody_request), action));
        params.add(new RequestParam("mockup", mockup.getMockupId()));
        return serverRequest.executeRequest(params, true);
    }

    /** Adds or takes back the like (like is true) or the favourite; signed-out users are told to sign in. */
    private void toggle(boolean like) {
        if (!session.isSignedIn()) {
            startActivity(new Intent(this, SignInActivity.class));
            return;
        }
        // Refused while the load thread runs, since its answers would overwrite the toggled
        // values.
        if (toggling || (loadThread != null && loadThread.isAlive())) return;
        toggling = true;
        // The request flips the current state. With liked false and likes 5, a successful insert
        // sets liked to true and likes to 6 locally, without rereading the count.
        final boolean on = like ? !liked : !favorite;
        new Thread(() -> {
            String action = like ? (on ? "like/insert_likemockup" : "like/remove_likemockup")
                    : (on ? "favorite/insert_favoritemockup" : "favorite/remove_favoritemockup");
            final boolean success = serverRequest.isSuccessResponse(request(action));
            runOnUiThread(() -> {
                // Cleared before the outcome is handled, on success and failure alike; a failure
                // leaves liked, favorite and likes unchanged.
                toggling = false;
                if (success) {
                    if (like) {
                        liked = on;
                        likes += on ? 1 : -1;
                        mockupRefresh.setLastLikeRefresh(System.currentTimeMillis());
                    } else {
                        favorite = on;
                        mockupRefresh.setLastFavoriteRefresh(System.currentTimeMillis());
                    }
                    uiHandler.sendEmptyMessage(like ? ACTION_LIKE : ACTION_FAVORITE);
                } else {
                    uiHandler.sendEmptyMessage(ACTION_ERROR);
                }
            });
        }).start();
    }

    private void openBottomsheet() {
        // Any sheet still open is dismissed first, so only one is shown.
        if (bottomsheet != null) bottomsheet.dismiss();
        bottomsheet = new MockupCardBottomsheet();
        bottomsheet.show(getSupportFragmentManager(), "MockupCardBottomsheet");
    }

    // ----- The bottom sheet's actions ----->

    /** A moderator approves the waiting mockup: it moves under an approved id, and the card closes. */
    public void confirmApproveMockup() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.approve))
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                    new Thread(() -> {
                        ArrayList<RequestParam> params = new ArrayList<>();
                        params.add(new RequestParam(getResources().getString(R.string.httpbody_request), "mockup/approve_mockup"));
                        params.add(new RequestParam("mockup", mockup.getMockupId()));
                        // The new id cuts as many leading characters as the waiting prefix has and
                        // puts the approved prefix in front, so the part after the prefix is kept.
                        params.add(new RequestParam("newmockup", getResources().getString(R.string.mockuptype_approved)
                                + mockup.getMockupId().substring(getResources().getString(R.string.mockuptype_tobeapproved).length())));
                        // Success closes the card through ACTION_REMOVED, the same path as a
                        // removal.
                        uiHandler.sendEmptyMessage(serverRequest.isSuccessResponse(serverRequest.executeRequest(params, true)) ? ACTION_REMOVED : ACTION_ERROR);
                    }).start();
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss())
                .show();
    }

    public void editMockup() {
        Intent intent = new Intent(this, MockupUploadActivity.class);
        intent.putExtras(mockupUtility.mockupToBundle(mockup));
        // Launched through editLauncher, not startActivity, so the edit's result reaches
        // ActivityResultHandler.
        editLauncher.launch(intent);
    }

    public void copyMockupText() {
        copy(mockup.getText());
    }

    public void copyMockupLink() {
        copy(link());
    }

    // The card's address, in the form the app's link readers take apart (the id after "?id=").
    private String link() {
        // The host comes from resources, and the mockup id is appended as the only query
        // parameter.
        return "https://" + getResources().getString(R.string.serverurl_cardmockup) + "?id=" + mockup.getMockupId();
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied when no clipboard service is available; the clip is labelled with the
        // app name.
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.app_name), text));
    }

    public void shareExternalMockup() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link());
        // The share text is the card link alone, offered through a chooser.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
    }

    /** Only approved mockups can be reported, by mail as the other cards do. */
    public void reportMockup() {
        // For a mockup that is not approved, reporting does nothing.
        if (!mockup.isStatusApproved()) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " - " + "Report Mockup");
        intent.putExtra(Intent.EXTRA_TEXT, "mockup: " + link() + "\n\n\n");
        startActivity(intent);
    }

    public void confirmRemoveMockup() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.remove))
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                    // Uses the shared mockup-id request; success leaves for home through
                    // ACTION_REMOVED.
                    new Thread(() -> uiHandler.sendEmptyMessage(serverRequest.isSuccessResponse(request("mockup/remove_mockup")) ? ACTION_REMOVED : ACTION_ERROR)).start();
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.dismiss())
                .show();
    }
}
