/*
 * Shortens a stack trace to at most maxDepth elements. It tries each filter on the full trace and
 * uses the first result that fits, and otherwise trims the last filter's result with a
 * StackTraceTrimmer.
 */
package app.stacktrace;

public class ChainedStackTraceFilter implements StackTraceFilter {

    private final int maxDepth;
    private final StackTraceTrimmer trimmer;
    private final StackTraceFilter[] filters;

    public ChainedStackTraceFilter(int maxDepth, StackTraceFilter... stackTraceFilters) {
        this.maxDepth = maxDepth;
        this.filters = stackTraceFilters;
        this.trimmer = new StackTraceTrimmer(maxDepth);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {

        // A trace already within maxDepth is returned as it is, without running any filter.
        if (stackTrace.length <= maxDepth) {
            return stackTrace;
        }
        StackTraceElement[] current = stackTrace;
        StackTraceFilter[] filters = this.filters;
        int length = filters.length;

        // Each filter works on the original trace until one result is short enough
        for (int i = 0; i < length; i++) {
            StackTraceFilter filter = filters[i];
            if (current.length <= maxDepth) {
                break;
            }
            current = filter.filter(stackTrace);
        }
        // Example: with maxDepth 10, a 30-frame trace and one filter that gives 15 frames, no
        // result fits, so those 15 frames are trimmed. With no filters, the original trace is
        // trimmed.
        return current.length > maxDepth ? trimmer.trim(current) : current;

    }
}
