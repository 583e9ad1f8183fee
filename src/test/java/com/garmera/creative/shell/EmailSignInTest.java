/*
 * These tests walk the sign-in activity through its steps, each step identified by the fragment
 * that step() finds in framelayout_signin. A TestServer is started before and stopped after every
 * test. Clicks that only change the local step are followed by one looper idle. Steps that call
 * the server use waitFor, which polls while advancing the main looper and sleeping, so replies and
 * delayed posts can land. Codes are read back with TestServer.lastCode, and rows seeded into the
 * server's "users" and "codes" tables choose the branch the flow takes: new user, single returning
 * account, several accounts, or a refused send. Each test ends by checking that the activity
 * finished, which screen it started, and what the stored session holds.
 */
package com.garmera.creative.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.community.CommunityHomeActivity;
import com.garmera.creative.signin.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.session.SignInManager;
import androidx.recyclerview.widget.RecyclerView;

import app.signin.SignInEditInfoFragment;
import app.signin.SignInSelectUserFragment;
import app.signin.SignInSendCodeFragment;
import app.signin.SignInValidateCodeFragment;
import server.TestServer;

/** E-mail sign-in against the server stand-in: send a code, validate it, give the new user's info, signed in, home. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {

    /**
     * Each test gets its own server start and stop, so no test relies on rows left by another.
     */
    @Before
    public void start() {
        TestServer.start();
    }

    @After
    public void stop() {
        TestServer.stop();
    }

    /**
     * Polls up to 500 rounds, each advancing 20 ms of looper time and sleeping 20 ms of real time,
     * about 10 s of wall time at most. The final assertion fails the test if the condition is
     * still false after the last round.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // the screens' delayed posts run as the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the fragment currently shown in the sign-in container; the tests compare its class
     * to know which step is on screen.
     */
    private static Fragment step(SignInActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout_signin);
    }

    /**
     * requireView throws if the current fragment has no view yet, so call this only after the step
     * has been shown.
     */
    private static View view(SignInActivity activity, int id) {
        return step(activity).requireView().findViewById(id);
    }

    @Test
    public void newUserSignsInByEmailCode() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        // the intro refuses to go on until the terms are accepted
        view(activity, R.id.buttonnext_signin).performClick();
        // The idle runs the fragment change queued by the click; without it, the step would not
        // have changed yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The terms are not accepted, so the flow has not moved on to the send-code step.
        assertFalse(step(activity) instanceof SignInSendCodeFragment);
        ((CheckBox) view(activity, R.id.checkboxapprove_signin)).setChecked(true);
        view(activity, R.id.buttonnext_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(activity) instanceof SignInSendCodeFragment);

        String email = "grace@example.org";
        ((EditText) view(activity, R.id.edittextemail_signin)).setText(email);
        view(activity, R.id.buttonnext_signin).performClick();
        // Sending the code goes through the server, so a single idle is not enough and the test
        // waits for the validate step.
        waitFor(() -> step(activity) instanceof SignInValidateCodeFragment);

        ((EditText) view(activity, R.id.edittextcode_signin)).setText(TestServer.lastCode(email));
        // The code typed above is the one the server recorded for this address.
        view(activity, R.id.buttonnext_signin).performClick();
        waitFor(() -> step(activity) instanceof SignInEditInfoFragment);

        ((EditText) view(activity, R.id.edittextcreativename_signin)).setText("Grace");
        ((EditText) view(activity, R.id.edittextcreativenickname_signin)).setText("grace");
        view(activity, R.id.buttonnext_signin).performClick();
        // The last step finishes the activity once the new user's name and nickname have been
        // accepted.
        waitFor(activity::isFinishing);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityHomeActivity.class.getName(), home.getComponent().getClassName());
        // A new SignInManager reads back what the flow stored, rather than state held inside the
        // activity.
        SignInManager session = new SignInManager(activity);
        assertTrue(session.isSignedIn());
        assertEquals("Grace", session.getCreativeName());
        assertEquals("grace", session.getCreativeNickname());
    }

    @Test
    public void aWrongCodeStaysThenAReturningUserIsPickedFromTheList() throws Exception {
        String email = "linus@example.org";
        // One account with this e-mail is seeded before the flow starts, so the address belongs to
        // a returning user.
        TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "creative9").put("email", email)
                .put("creativename", "Linus").put("creativenickname", "linus").put("banned", 0).put("authorization", 0));
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((CheckBox) view(activity, R.id.checkboxapprove_signin)).setChecked(true);
        view(activity, R.id.buttonnext_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(activity, R.id.edittextemail_signin)).setText(email);
        view(activity, R.id.buttonnext_signin).performClick();
        waitFor(() -> step(activity) instanceof SignInValidateCodeFragment);

        // The wrong code is "111111" when the real one is "000000", and "000000" otherwise, so it
        // can never match.
        String code = TestServer.lastCode(email);
        ((EditText) view(activity, R.id.edittextcode_signin)).setText(code.equals("000000") ? "111111" : "000000");
        view(activity, R.id.buttonnext_signin).performClick();
        // The refusal is known once activity.lastResponse holds the sign-in code error string.
        waitFor(() -> activity.getString(R.string.responsecode_errorsignincode).equals(activity.lastResponse));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused code keeps the flow on the validate step.
        assertTrue(step(activity) instanceof SignInValidateCodeFragment);
        // the button comes back once the first check has finished
        waitFor(() -> view(activity, R.id.buttonnext_signin).getVisibility() == View.VISIBLE);

        // the one account of this e-mail is picked by itself and signed in
        ((EditText) view(activity, R.id.edittextcode_signin)).setText(code);
        view(activity, R.id.buttonnext_signin).performClick();
        // With a single account no list is shown; the flow signs in and finishes directly.
        waitFor(activity::isFinishing);
        SignInManager session = new SignInManager(activity);
        assertTrue(session.isSignedIn());
        assertEquals("creative9", session.getId());
        assertEquals("linus", session.getCreativeNickname());
    }

    @Test
    public void ofSeveralAccountsTheOnePickedWithoutANicknameIsCompletedThenSignedIn() throws Exception {
        String email = "ines@example.org";
        // Two rows share this e-mail; the second, creative22, has an empty name and nickname.
        TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "creative21").put("email", email)
                .put("creativename", "Ines").put("creativenickname", "ines").put("banned", 0).put("authorization", 0));
        TestServer.store().table("users").insert(new org.json.JSONObject().put("id", "creative22").put("email", email)
                .put("creativename", "").put("creativenickname", "").put("banned", 0).put("authorization", 0));
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((CheckBox) view(activity, R.id.checkboxapprove_signin)).setChecked(true);
        view(activity, R.id.buttonnext_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(activity, R.id.edittextemail_signin)).setText(email);
        view(activity, R.id.buttonnext_signin).performClick();
        waitFor(() -> step(activity) instanceof SignInValidateCodeFragment);
        ((EditText) view(activity, R.id.edittextcode_signin)).setText(TestServer.lastCode(email));
        view(activity, R.id.buttonnext_signin).performClick();

        // both accounts are listed; the second one, without name and nickname, is picked
        waitFor(() -> step(activity) instanceof SignInSelectUserFragment && step(activity).getView() != null
                && ((RecyclerView) view(activity, R.id.recyclerview_signin)).getAdapter() != null
                && ((RecyclerView) view(activity, R.id.recyclerview_signin)).getAdapter().getItemCount() == 2);
        // A RecyclerView creates view holders only after measure and layout; without these calls
        // findViewHolderForAdapterPosition would return null.
        RecyclerView list = (RecyclerView) view(activity, R.id.recyclerview_signin);
        // The exact size of 1080 by 1920 gives the list room to lay out both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 1 is the account that the assertions below identify as creative22.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutuser_community).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked account has no nickname, so it goes to the edit-info step instead of being
        // signed in.
        assertTrue(step(activity) instanceof SignInEditInfoFragment);

        ((EditText) view(activity, R.id.edittextcreativename_signin)).setText("Ines Two");
        ((EditText) view(activity, R.id.edittextcreativenickname_signin)).setText("ines2");
        view(activity, R.id.buttonnext_signin).performClick();
        waitFor(activity::isFinishing);
        SignInManager session = new SignInManager(activity);
        assertTrue(session.isSignedIn());
        assertEquals("creative22", session.getId());
        assertEquals("ines2", session.getCreativeNickname());
        // The new nickname is written to the server's row as well as to the local session.
        assertEquals("ines2", TestServer.store().table("users").first("id", "creative22").optString("creativenickname"));
    }

    @Test
    public void aMalformedAddressSendsNothingAndTheServersSendLimitEndsTheFlowAtHome() throws Exception {
        String email = "many@example.org";
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((CheckBox) view(activity, R.id.checkboxapprove_signin)).setChecked(true);
        view(activity, R.id.buttonnext_signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) view(activity, R.id.edittextemail_signin)).setText("many-at-example.org");
        view(activity, R.id.buttonnext_signin).performClick();
        // The malformed address never reaches the server: the step is unchanged and the "codes"
        // table stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step(activity) instanceof SignInSendCodeFragment);
        // where(row -> true) selects every row, so an empty result means no code was stored.
        assertTrue(TestServer.store().table("codes").where(row -> true).isEmpty());

        // the address already had its codes for this hour: the server refuses, and the flow ends
        long now = System.currentTimeMillis() / 1000;
        // Five rows, codes "123450" to "123454", are stamped with the current time in seconds
        // under this address and a different client.
        for (int i = 0; i < 5; i++) {
            TestServer.store().table("codes").insert(new org.json.JSONObject().put("email", email).put("client", "other")
                    .put("code", "12345" + i).put("datetime", now).put("attempts", 0).put("validated", false));
        }
        ((EditText) view(activity, R.id.edittextemail_signin)).setText(email);
        view(activity, R.id.buttonnext_signin).performClick();
        // The refusal ends the flow: the activity finishes, the home screen starts, and no session
        // is stored.
        waitFor(activity::isFinishing);
        assertEquals(CommunityHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SignInManager(activity).isSignedIn());
    }
}
