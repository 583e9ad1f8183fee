/*
 * Pairs one ClsThreadStatus with failed and duplicated flags, all starting false. The inner status
 * is created once and returned by reference, so callers change it in place through
 * get_threadstatus.
 */
package com.garmera.creative.cls.thread;

public class ClsThreadStatusLoadMore {

    /**
     * Final, so the same status object serves for the whole life of this instance.
     */
    private final ClsThreadStatus threadstatus;
    private boolean failed;
    private boolean duplicated;

    public ClsThreadStatusLoadMore(){

        this.threadstatus = new ClsThreadStatus();
        this.failed = false;
        this.duplicated = false;
    }

    public ClsThreadStatus get_threadstatus() {
        return threadstatus;
    }

    public boolean is_duplicated() {
        return duplicated;
    }

    public boolean is_failed() {
        return failed;
    }

    public void set_duplicated(boolean duplicated) {
        this.duplicated = duplicated;
    }

    public void set_failed(boolean failed) {
        this.failed = failed;
    }
}
