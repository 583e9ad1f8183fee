package utility;

import app.core.BinaryUtility;

/**
 * BinaryUtility under the name some screens use.
 */
public abstract class StateHelper extends BinaryUtility {
}
