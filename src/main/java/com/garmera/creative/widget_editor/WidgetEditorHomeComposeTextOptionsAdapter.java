/*
 * Shows a list of ClsWidgetTextOptions in a RecyclerView, one row per entry with a title, an
 * optional left icon and an optional description. The activity builds a new adapter for each list
 * it shows and passes itself in, so rows can call back into it and error reports carry its
 * activitystatus. A click on the entry with id 0 asks the activity to open the clock sublist.
 */
package com.garmera.creative.widget_editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.widget.ClsWidgetTextOptions;

import java.util.ArrayList;

public class WidgetEditorHomeComposeTextOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //activity
    private final WidgetEditorHomeComposeTextOptionsActivity widgeteditorhomecomposetextoptionsactivity;

    //var
    private final ArrayList<ClsWidgetTextOptions> list_widgettextoptions;

    WidgetEditorHomeComposeTextOptionsAdapter(ArrayList<ClsWidgetTextOptions> list_widgettextoptions, WidgetEditorHomeComposeTextOptionsActivity widgeteditorhomecomposetextoptionsactivity) {
        this.list_widgettextoptions = list_widgettextoptions;
        this.widgeteditorhomecomposetextoptionsactivity = widgeteditorhomecomposetextoptionsactivity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // attachToRoot is false because RecyclerView adds the row itself; parent is still
            // passed so the row's layout params are resolved against it.
            return new ViewHolderTextOptions(LayoutInflater.from(widgeteditorhomecomposetextoptionsactivity).inflate(R.layout.recycler_widgetcompose_text_options, parent, false));
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposetextoptionsactivity, "WidgetEditorHomeComposeTextOptionsAdapter", "onCreateViewHolder", e.getMessage(), 0, true, widgeteditorhomecomposetextoptionsactivity.activitystatus);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            ViewHolderTextOptions viewholdertextoptions = (ViewHolderTextOptions) holder;

            ClsWidgetTextOptions widgettextoptions = list_widgettextoptions.get(holder.getBindingAdapterPosition());

            viewholdertextoptions.textviewtitle.setText(widgettextoptions.get_title());
            // A null drawable, as every clock entry has, clears any icon left on a recycled row.
            viewholdertextoptions.textviewtitle.setCompoundDrawablesWithIntrinsicBounds(widgettextoptions.get_drawable(), null, null, null);
            // Null and empty descriptions are treated alike: the text is cleared and the view set
            // to GONE, so a recycled row that showed a time does not keep it.
            if (widgettextoptions.get_description() != null && !widgettextoptions.get_description().isEmpty()) {
                viewholdertextoptions.textviewdescription.setText(widgettextoptions.get_description());
                viewholdertextoptions.textviewdescription.setVisibility(View.VISIBLE);
            } else {
                viewholdertextoptions.textviewdescription.setText("");
                viewholdertextoptions.textviewdescription.setVisibility(View.GONE);
            }

            // The listener captures this binding's entry, and rebinding the row replaces it. Only
            // id 0, the clock category in the options list, has an action here; it opens the clock
            // list with restorestate false.
            viewholdertextoptions.layout.setOnClickListener((view) -> {
                try {
                    if (widgettextoptions.get_id() == 0) {
                        widgeteditorhomecomposetextoptionsactivity.show_listclock(false);
                    }
                } catch (Exception e) {
                    new ClsError().add_error(widgeteditorhomecomposetextoptionsactivity, "WidgetEditorHomeComposeTextOptionsAdapter", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposetextoptionsactivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposetextoptionsactivity, "WidgetEditorHomeComposeTextOptionsAdapter", "onBindViewHolder", e.getMessage(), 0, true, widgeteditorhomecomposetextoptionsactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 0 so a failed size lookup reports an empty list.
        int count = 0;

        try {
            count = list_widgettextoptions.size();
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposetextoptionsactivity, "WidgetEditorHomeComposeTextOptionsAdapter", "getItemCount", e.getMessage(), 0, true, widgeteditorhomecomposetextoptionsactivity.activitystatus);
        }

        return count;
    }


    /**
     * Inner class, so its error handler can reach the adapter's activity reference and its
     * activitystatus.
     */
    public class ViewHolderTextOptions extends RecyclerView.ViewHolder {

        //element
        private LinearLayout layout;
        private TextView textviewtitle;
        private TextView textviewdescription;

        private ViewHolderTextOptions(View view) {
            super(view);
            try {
                layout = view.findViewById(R.id.layout_textoptions);
                textviewtitle = view.findViewById(R.id.textviewtitle_textoptions);
                textviewdescription = view.findViewById(R.id.textviewdescription_textoptions);
            } catch (Exception e) {
                new ClsError().add_error(widgeteditorhomecomposetextoptionsactivity, "WidgetEditorHomeComposeTextOptionsAdapter", "ViewHolderTextOptions", e.getMessage(), 0, true, widgeteditorhomecomposetextoptionsactivity.activitystatus);
            }

        }
    }
}
