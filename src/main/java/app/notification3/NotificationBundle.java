/*
 * Holds a user, a mutable list of items and a to-read flag as one unit. The list is created once
 * and handed out by reference, so callers change its contents in place.
 */
package app.notification3;

import app.session.User;

import java.util.ArrayList;

public class NotificationBundle {

    private User user;
    private final ArrayList items;
    private boolean newToRead;

    public NotificationBundle() {
        this.user = null;
        this.items = new ArrayList();
        this.newToRead = false;
    }

    public User getUser() {
        return this.user;
    }

    public ArrayList getItems() {
        return this.items;
    }

    public boolean isNewToRead() {
        return this.newToRead;
    }

    public void setUser(User val) {
        this.user = val;
    }

    public void setNewToRead(boolean val) {
        this.newToRead = val;
    }

}
