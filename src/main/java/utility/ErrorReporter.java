package utility;

import app.core.ErrorLogger;

/**
 * ErrorLogger under the name the account screens use.
 */
public class ErrorReporter extends ErrorLogger {
}
