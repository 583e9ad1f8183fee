/*
 * Checks the user's stored change times and the counter that limits sign-in code sends. Every
 * value is read through a new UserRefresh or SignInCounter, so it has to survive in storage
 * between instances. A third test sends a User through toUserJson and back through getUserFromJson
 * to check the fields after a null one.
 */
package com.garmera.creative.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garmera.creative.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SignInCounter;
import app.session.SignInManager;
import app.session.User;
import app.session.UserRefresh;
import app.session.UserUtility;

/**
 * The user's change times: the named ones read their own value, the unnamed ones the latest of
 * the three, so a screen reloads after any change of the user. And the sign-in code sends, which
 * the next sign-in screen still counts.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void namedAndLatestChangeTimes() {
        UserRefresh refresh = new UserRefresh(context);
        // Nothing is stored yet, so the latest change time is 0.
        assertEquals(0, refresh.getLastUpdate());

        refresh.setLastEditRefresh(100);
        refresh.setFollowerRefresh(300);
        refresh.setLastBlockedRefresh(200);

        UserRefresh again = new UserRefresh(context);
        assertEquals(100, again.getProfileRefresh());
        assertEquals(300, again.getFollowingRefresh());
        assertEquals(200, again.getLastBlockChange());
        // Both unnamed getters give the largest of the three times: max(100, 300, 200) = 300,
        // which here is the follower time.
        assertEquals(300, again.getLastUpdate());
        assertEquals(300, again.getLastRefreshTime());

        again.setRefresh(400);
        // 400 is now above every other stored time, so the edit time and the latest change both
        // read 400.
        assertEquals(400, new UserRefresh(context).getLastEdit());
        assertEquals(400, new UserRefresh(context).getLastChange());
    }

    @Test
    public void codeSendsPastTheLimitOrTheServersLimitBlockUntilASignInResets() {
        int limit = context.getResources().getInteger(R.integer.signincounter_limit);
        // Each send goes through a new counter, so the count builds up in storage. Exactly limit
        // sends still leave the limit unreached; send limit + 1 below reaches it.
        for (int i = 0; i < limit; i++) new SignInCounter(context).addSendCodeCount();
        assertFalse(new SignInCounter(context).isErrorLimitReached());
        SignInCounter counter = new SignInCounter(context);
        counter.addSendCodeCount();
        assertTrue(new SignInCounter(context).isErrorLimitReached());
        // reset clears the stored count, so the limit is no longer reached.
        counter.reset();
        assertFalse(new SignInCounter(context).isErrorLimitReached());

        // Once saved, the server's sign-in-limit response code blocks on its own, even with the
        // count at zero. Saving the success code lifts the block again.
        counter.setErrorLimit(context.getString(R.string.responsecode_errorsigninlimit));
        counter.saveErrorLimit();
        assertTrue(new SignInCounter(context).isErrorLimitReached());
        counter.setErrorLimit(context.getString(R.string.responsecode_success));
        counter.saveErrorLimit();
        assertFalse(new SignInCounter(context).isErrorLimitReached());
    }

    /** A cached user with a field left null (the key is left out) reads back the fields after it. */
    @Test
    public void aCachedUserWithANullFieldKeepsTheFieldsAfterIt() {
        SignInManager session = new SignInManager(context);
        UserUtility utility = new UserUtility(context, session);
        User user = new User(context, session);
        user.setUserId("u1");
        user.setFamilyName(null);
        user.setBanned(1);
        user.setCreativeName("Ann");

        // back is built only from the JSON form, so whatever toUserJson leaves out for the null
        // family name must not shift the banned flag or the creative name.
        User back = utility.getUserFromJson(utility.toUserJson(user));
        assertNull(back.getFamilyName());
        assertEquals(1, back.getBanned());
        assertEquals("Ann", back.getCreativeName());
    }
}
