package com.garmera.creative.cls.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.service.RefreshWidgetsService;
import com.garmera.creative.widget_editor.WidgetEditorHomeComposeActivity;
import com.garmera.creative.widget_provider.WidgetProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Written from its callers (WidgetProvider, RefreshWidgetsService, WidgetEditorHomeComposeActivity):
 * keeps the refresh service running while widgets exist, redraws the placed widgets and converts
 * the widget sizes (dp) the options bundle gives into pixels. The editor's render of a widget is
 * kept in a file per widget id, which every redraw shows.
 */
public class ClsWidgetUtility {

    private final Context context;

    public ClsWidgetUtility(Context context) {
        this.context = context;
    }

    public int get_px(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Starts the refresh service while a widget of WidgetProvider is placed, and stops it when none is.
     */
    public void check_service() {
        try {
            Intent intent = new Intent(context, RefreshWidgetsService.class);
            if (get_widgetids().length > 0)
                ContextCompat.startForegroundService(context, intent);
            else
                context.stopService(intent);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWidgetUtility", "check_service", e.getMessage(), 0, false, 3);
        }
    }

    public void refresh_widgets() {
        try {
            AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
            for (int id : get_widgetids())
                refresh_widget(appwidgetmanager, id, appwidgetmanager.getAppWidgetOptions(id));
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWidgetUtility", "refresh_widgets", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Draws the widget's layout; a tap opens the widget editor on this widget.
     */
    public void refresh_widget(AppWidgetManager appwidgetmanager, int appwidgetid, Bundle options) {
        try {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_provider);
            Intent intent = new Intent(context, WidgetEditorHomeComposeActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetid);
            PendingIntent pendingintent = PendingIntent.getActivity(context, appwidgetid, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.imageview_widgetprovider, pendingintent);
            File file = get_widgetfile(appwidgetid);
            if (file.exists())
                views.setImageViewBitmap(R.id.imageview_widgetprovider, BitmapFactory.decodeFile(file.getPath()));
            appwidgetmanager.updateAppWidget(appwidgetid, views);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWidgetUtility", "refresh_widget", e.getMessage(), 0, false, 3);
        }
    }

    /**
     * Stores the editor's render for the widget and redraws that widget with it.
     */
    public void save_widget(int appwidgetid, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(get_widgetfile(appwidgetid))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsWidgetUtility", "save_widget", e.getMessage(), 0, false, 3);
        }
        AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
        refresh_widget(appwidgetmanager, appwidgetid, appwidgetmanager.getAppWidgetOptions(appwidgetid));
    }

    private File get_widgetfile(int appwidgetid) {
        return new File(context.getFilesDir(), "widget_" + appwidgetid + ".png");
    }

    private int[] get_widgetids() {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
    }
}
