/*
 * Mutable holder for a worker's running flag and a long refresh value, which start as false and
 * zero; ClsThreadUtility.interrupt clears the running flag.
 */
package com.garmera.creative.cls.thread;

public class ClsThreadStatus {

    private boolean running;
    private long refresh;

    public ClsThreadStatus(){

        this.running = false;
        this.refresh = 0;
    }

    public long get_refresh() {
        return refresh;
    }

    public boolean is_running() {
        return running;
    }

    public void set_refresh(long refresh) {
        this.refresh = refresh;
    }

    public void set_running(boolean running) {
        this.running = running;
    }
}
