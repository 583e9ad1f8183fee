package core;

import app.core.BinaryUtility;

/**
 * BinaryUtility under the name some screens use.
 */
public abstract class constants extends BinaryUtility {
}
