package account;

import android.content.Context;

import app.session.SignInManager;

/**
 * SignInManager under the name some screens use.
 */
public class SignIn extends SignInManager {

    public SignIn(Context context) {
        super(context);
    }

    public boolean hasUnlimitedActions() {
        return hasAuthorization();
    }
}
