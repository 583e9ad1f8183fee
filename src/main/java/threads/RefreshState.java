package threads;

import com.garmera.creative.cls.thread.ClsThreadStatus;

/**
 * ClsThreadStatus under the name the screens use: whether a worker is running, and the time (ms)
 * of its last refresh. A new instance is not running and has refresh 0. The screens read and set
 * the two values under several names; each pair below stands for the same value.
 */
public class RefreshState extends ClsThreadStatus {

    @Override
    public RefreshState clone() {
        RefreshState state = new RefreshState();
        state.set_running(is_running());
        state.set_refresh(get_refresh());
        return state;
    }

    public boolean isRunning() { return is_running(); }
    public void setRunning(boolean running) { set_running(running); }

    public boolean isRefreshing() { return isRunning(); }
    public void setRefreshing(boolean running) { setRunning(running); }
    public boolean isLoading() { return isRunning(); }
    public void setLoading(boolean running) { setRunning(running); }
    public boolean isBusy() { return isRunning(); }
    public void setBusy(boolean running) { setRunning(running); }
    public boolean isLocked() { return isRunning(); }
    public void setLocked(boolean running) { setRunning(running); }
    public boolean isExpired() { return isRunning(); }

    public long getRefresh() { return get_refresh(); }
    public void setRefresh(long refresh) { set_refresh(refresh); }

    public long getLastRefresh() { return getRefresh(); }
    public void setLastRefresh(long refresh) { setRefresh(refresh); }
    public long getRefreshTime() { return getRefresh(); }
    public void setRefreshTime(long refresh) { setRefresh(refresh); }
    public long getTimestamp() { return getRefresh(); }
    public void setTimestamp(long refresh) { setRefresh(refresh); }
    public void updateTimestamp(long refresh) { setRefresh(refresh); }
    public long getLastUpdate() { return getRefresh(); }
    public void setLastUpdate(long refresh) { setRefresh(refresh); }
    public long getLastRefreshTime() { return getRefresh(); }
    public void setLastRefreshTime(long refresh) { setRefresh(refresh); }
    public long getLastRefreshed() { return getRefresh(); }
    public long getTime() { return getRefresh(); }
    public long getCurrentTime() { return getRefresh(); }
    public long get() { return getRefresh(); }
    public long getValue() { return getRefresh(); }
    public void setLastRefreshed(long refresh) { setRefresh(refresh); }
}
