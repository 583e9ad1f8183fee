package app.core;

/**
 * ErrorLogger under the name some screens use.
 */
public class ErrorHandler extends ErrorLogger {
}
