/*
 * Handles a notification action with no visible screen: it reads the intent's action string as a
 * notification id and an action type joined by "<;>", updates that notification's stored status
 * through NotificationUtility, and closes itself. lifecycleState is 0 while created, started or
 * resumed, 1 when paused or stopped and 2 once destroyed, and it is passed to ErrorLogger with
 * each logged error.
 */
package com.garmera.creative.notification;

import app.core.ErrorLogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmera.creative.R;

import app.notification3.NotificationUtility;

public class NotificationActionsActivity extends Activity {

    private NotificationUtility notificationHelper;

    private int lifecycleState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            this.lifecycleState = 0;
            notificationHelper = new NotificationUtility(this);
            Intent intent = getIntent();
            if(intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // The expected form is id<;>type, so "12<;>2" gives id 12 and type 2; a
                    // missing part or non-numeric text throws, and the error is only logged.
                    String[] extra = action.split("<;>");
                    int notificationId = Integer.parseInt(extra[0]);
                    int actionType = Integer.parseInt(extra[1]);
                    // Type 1 marks the notification canceled and type 2 marks it read; any other
                    // type leaves its status unchanged.
                    if (actionType == 1) {
                        notificationHelper.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_canceled));
                    } else if (actionType == 2) {
                        notificationHelper.updateStatusNotification(notificationId, getResources().getInteger(R.integer.notificationstatus_readed));
                    }
                }
            }
        }
        catch (Exception error){
            new ErrorLogger().log(this, "NotificationActionsActivity", "onCreate", error.getMessage(), 0, true, lifecycleState);
        }

        // This call sits outside the try, so the activity closes even when parsing or the status
        // update fails.
        finishAfterTransition(); //this activity will be closed after receiving action intent.

    }

    @Override
    public void onDestroy(){
        try {
            this.lifecycleState = 2;
            // The helper created in onCreate is released before the superclass teardown runs.
            notificationHelper.destroy();
        }
        catch (Exception error)
        {
            new ErrorLogger().log(this, "NotificationActionsActivity", "onDestroy", error.getMessage(), 0, true, lifecycleState);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            this.lifecycleState = 1;
        }
        catch (Exception error)
        {
            new ErrorLogger().log(this, "NotificationActionsActivity", "onPause", error.getMessage(), 0, true, lifecycleState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            this.lifecycleState = 0;
        }
        catch (Exception error)
        {
            new ErrorLogger().log(this, "NotificationActionsActivity", "onResume", error.getMessage(), 0, true, lifecycleState);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            this.lifecycleState = 0;
        }
        catch (Exception error)
        {
            new ErrorLogger().log(this, "NotificationActionsActivity", "onStart", error.getMessage(), 0, true, lifecycleState);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            this.lifecycleState = 1;
        }
        catch (Exception error)
        {
            new ErrorLogger().log(this, "NotificationActionsActivity", "onStop", error.getMessage(), 0, true, lifecycleState);
        }
        super.onStop();
    }
}
