package utility;

import app.core.FinishUtility;

/**
 * FinishUtility under the name some screens use.
 */
public abstract class ActivityUtility extends FinishUtility {
}
