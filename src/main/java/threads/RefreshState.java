package threads;

/**
 * State of one worker thread: whether it is running, and the time (ms) of its last refresh. A new
 * instance is not running and has refresh 0. The screens read and set the two values under
 * several names; each pair below stands for the same value.
 */
public class RefreshState {

    private boolean running;
    private long refresh;

    public RefreshState() {
        this.running = false;
        this.refresh = 0;
    }

    @Override
    public RefreshState clone() {
        RefreshState state = new RefreshState();
        state.running = this.running;
        state.refresh = this.refresh;
        return state;
    }

    public boolean isRunning() { return running; }
    public void setRunning(boolean running) { this.running = running; }

    public boolean isRefreshing() { return running; }
    public void setRefreshing(boolean running) { this.running = running; }
    public boolean isLoading() { return running; }
    public void setLoading(boolean running) { this.running = running; }
    public boolean isBusy() { return running; }
    public void setBusy(boolean running) { this.running = running; }
    public boolean isLocked() { return running; }
    public void setLocked(boolean running) { this.running = running; }
    public boolean isExpired() { return running; }

    public long getRefresh() { return refresh; }
    public void setRefresh(long refresh) { this.refresh = refresh; }

    public long getLastRefresh() { return refresh; }
    public void setLastRefresh(long refresh) { this.refresh = refresh; }
    public long getRefreshTime() { return refresh; }
    public void setRefreshTime(long refresh) { this.refresh = refresh; }
    public long getTimestamp() { return refresh; }
    public void setTimestamp(long refresh) { this.refresh = refresh; }
    public void updateTimestamp(long refresh) { this.refresh = refresh; }
    public long getLastUpdate() { return refresh; }
    public void setLastUpdate(long refresh) { this.refresh = refresh; }
    public long getLastRefreshTime() { return refresh; }
    public void setLastRefreshTime(long refresh) { this.refresh = refresh; }
    public long getLastRefreshed() { return refresh; }
    public long getTime() { return refresh; }
    public long getCurrentTime() { return refresh; }
    public long get() { return refresh; }
    public long getValue() { return refresh; }
    public void setLastRefreshed(long refresh) { this.refresh = refresh; }
}
