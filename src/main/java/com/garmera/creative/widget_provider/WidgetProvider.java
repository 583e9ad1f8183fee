/*
 * Keeps the app's home-screen widgets and a background service in step by reacting to every
 * AppWidgetProvider lifecycle callback. Each callback builds a fresh ClsWidgetUtility from the
 * given context and calls check_service on it. The update and options-changed callbacks then
 * redraw the affected widgets through refresh_widget. Any exception is logged through ClsError
 * under the class and callback name rather than rethrown. The superclass method is called
 * afterwards, so the framework's default handling still happens.
 */
package com.garmera.creative.widget_provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.widget.ClsWidgetUtility;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // A new utility is built on each broadcast, so no widget state is kept in fields
            // between callbacks.
            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            // super.onReceive below dispatches to the specific callbacks in this class, so
            // check_service runs here first and then again inside onUpdate, onDeleted and the
            // rest.
            clsWidget.check_service();

        } catch (Exception ex) {

            // The error is recorded and the method falls through, so super.onReceive still runs
            // and dispatches the broadcast even when the utility fails.
            new ClsError().add_error(context, "WidgetProvider", "onReceive", ex.getMessage(), 0, false, 3);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {

            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            clsWidget.check_service();

            // One try block wraps the whole loop, so an exception while refreshing one id stops
            // the refresh of every later id in this call.
            for (int currentWidgetId : appWidgetIds) {

                // Each widget's current size options are read from the manager so that
                // refresh_widget can lay it out for that instance.
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(currentWidgetId);

                clsWidget.refresh_widget(appWidgetManager, currentWidgetId, appWidgetOptions);
            }

        } catch (Exception ex) {

            new ClsError().add_error(context, "WidgetProvider", "onUpdate", ex.getMessage(), 0, false, 3);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        try {

            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            clsWidget.check_service();

            // The new options bundle is passed straight through, since it already holds the sizes
            // that triggered this callback.
            clsWidget.refresh_widget(appWidgetManager, appWidgetId, newOptions);

        } catch (Exception ex) {

            new ClsError().add_error(context, "WidgetProvider", "onAppWidgetOptionsChanged", ex.getMessage(), 0, false, 3);
        }

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        try {

            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            clsWidget.check_service();


        } catch (Exception ex) {

            new ClsError().add_error(context, "WidgetProvider", "onDeleted", ex.getMessage(), 0, false, 3);
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {

        try {

            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            clsWidget.check_service();

        } catch (Exception ex) {

            new ClsError().add_error(context, "WidgetProvider", "onEnabled", ex.getMessage(), 0, false, 3);
        }

        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {

        try {

            // Android calls this after the last widget instance is removed, and check_service
            // still runs as in every other callback.
            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            clsWidget.check_service();

        } catch (Exception ex) {

            new ClsError().add_error(context, "WidgetProvider", "onDisabled", ex.getMessage(), 0, false, 3);
        }

        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {

        try {

            ClsWidgetUtility clsWidget = new ClsWidgetUtility(context);

            clsWidget.check_service();

        } catch (Exception ex) {

            new ClsError().add_error(context, "WidgetProvider", "onRestored", ex.getMessage(), 0, false, 3);
        }

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
