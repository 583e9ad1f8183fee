package app.purchase;

import android.content.Context;

import com.garmera.creative.cls.premium.ClsPremium;

/**
 * The screens' name for ClsPremium: the purchase state stored by the billing flow, read as is.
 */
public class Premium extends ClsPremium {

    public Premium(Context context) {
        super(context);
    }

    public boolean isPremium() {
        return get_silver();
    }

    public int getPremiumType() {
        return get_premiumtype();
    }
}
