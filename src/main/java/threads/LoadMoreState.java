/*
 * Holds the state that one load-more worker shares with its screen: a RefreshState for the running
 * value and the refresh time, plus two booleans. Screens pass the same instance around and set the
 * flags through whichever alias they use. A flag written under one name is therefore read back
 * under every name in its group. Only the setters change the flags after construction.
 */
package threads;

/**
 * State of a load-more worker: its RefreshState (created once, never replaced), a failed flag
 * (the last page failed, so loading more waits) and a duplicated flag (a page repeated an item
 * already listed: the end of the list, or a reload is needed). Both flags start false. The
 * screens set and read each flag under several names; each group below stands for one flag.
 */
public class LoadMoreState {

    /**
     * Because this field is final, every getter below returns the same object for the life of this
     * state, so screens that change its running value or refresh time see each other's changes.
     */
    private final RefreshState refreshState;
    private boolean failed;
    private boolean duplicated;

    public LoadMoreState() {
        this.refreshState = new RefreshState();
        this.failed = false;
        this.duplicated = false;
    }

    /**
     * All six names return the one RefreshState: getStatus().setRunning(true) is then seen by
     * getRefreshState().isRunning().
     */
    public RefreshState getRefreshState() { return refreshState; }
    public RefreshState getThreadState() { return refreshState; }
    public RefreshState getThreadStatus() { return refreshState; }
    public RefreshState getState() { return refreshState; }
    public RefreshState getStatus() { return refreshState; }
    public RefreshState getRefresh() { return refreshState; }

    // the failed flag
    public boolean isFailed() { return failed; }
    /**
     * Every setter in this group writes the same field: setBusy(true) makes isFailed(), isPaused()
     * and isError() all return true until any setter here writes false.
     */
    public void setFailed(boolean failed) { this.failed = failed; }
    public boolean hasError() { return failed; }
    public boolean isError() { return failed; }
    public void setError(boolean failed) { this.failed = failed; }
    public boolean isLoadFailed() { return failed; }
    public void setLoadFailed(boolean failed) { this.failed = failed; }
    public boolean isLoadMoreError() { return failed; }
    public void setLoadMoreError(boolean failed) { this.failed = failed; }
    public boolean isBlocked() { return failed; }
    public void setBlocked(boolean failed) { this.failed = failed; }
    public boolean isLoadMoreBlocked() { return failed; }
    public void setLoadMoreBlocked(boolean failed) { this.failed = failed; }
    public boolean isLocked() { return failed; }
    public void setLocked(boolean failed) { this.failed = failed; }
    public boolean isLoadMoreLocked() { return failed; }
    public void setLoadMoreLocked(boolean failed) { this.failed = failed; }
    public boolean isStopped() { return failed; }
    public void setStopped(boolean failed) { this.failed = failed; }
    public boolean isPaused() { return failed; }
    public void setPaused(boolean failed) { this.failed = failed; }
    public boolean isPending() { return failed; }
    public void setPending(boolean failed) { this.failed = failed; }
    /**
     * Here isLoading and isRunning read the failed flag, not RefreshState's running value; that
     * value is reached separately through getRefreshState().isRunning().
     */
    public boolean isLoading() { return failed; }
    public void setLoading(boolean failed) { this.failed = failed; }
    public boolean isRunning() { return failed; }
    public void setRunning(boolean failed) { this.failed = failed; }
    public boolean isBusy() { return failed; }
    public void setBusy(boolean failed) { this.failed = failed; }
    public boolean isActive() { return failed; }
    public void setActive(boolean failed) { this.failed = failed; }
    public boolean isInProgress() { return failed; }
    public void setInProgress(boolean failed) { this.failed = failed; }

    // the duplicated flag
    public boolean isDuplicated() { return duplicated; }
    /**
     * Every setter in this group writes the duplicated field, so setEndReached(true) also makes
     * isReloadNeeded() and isDone() return true.
     */
    public void setDuplicated(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isDuplicate() { return duplicated; }
    public void setDuplicate(boolean duplicated) { this.duplicated = duplicated; }
    public boolean hasDuplicate() { return duplicated; }
    public boolean hasDuplicates() { return duplicated; }
    public void setDuplicates(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isDuplicateFound() { return duplicated; }
    public void setDuplicateFound(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isEndReached() { return duplicated; }
    public void setEndReached(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isEnd() { return duplicated; }
    public void setEnd(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isEnded() { return duplicated; }
    public void setEnded(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isComplete() { return duplicated; }
    public void setComplete(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isDone() { return duplicated; }
    public void setDone(boolean duplicated) { this.duplicated = duplicated; }
    public boolean isLimitReached() { return duplicated; }
    public void setLimitReached(boolean duplicated) { this.duplicated = duplicated; }
    /**
     * hasMore returns the duplicated flag unnegated, and setNoMore writes that same field, so
     * after setNoMore(true), hasMore() returns true.
     */
    public boolean hasMore() { return duplicated; }
    public void setNoMore(boolean duplicated) { this.duplicated = duplicated; }
    /**
     * isAllowed, isLoadable and isAvailable also return the duplicated value unchanged, so each is
     * true exactly when that flag is set.
     */
    public boolean isAllowed() { return duplicated; }
    public boolean isLoadable() { return duplicated; }
    public boolean isAvailable() { return duplicated; }
    public boolean isReloadNeeded() { return duplicated; }
    public boolean isReloadRequired() { return duplicated; }
    public void setReloadRequired(boolean duplicated) { this.duplicated = duplicated; }
    /**
     * isLoadingMore reads the duplicated flag as well, not the failed flag or the RefreshState.
     */
    public boolean isLoadingMore() { return duplicated; }
}
