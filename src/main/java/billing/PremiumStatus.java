package billing;

import android.content.Context;

import app.purchase.Premium;

/**
 * Premium under the name some screens use.
 */
public class PremiumStatus extends Premium {

    public PremiumStatus(Context context) {
        super(context);
    }
}
