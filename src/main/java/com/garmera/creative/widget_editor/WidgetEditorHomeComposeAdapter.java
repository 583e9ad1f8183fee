/*
 * Shows each widget module as a row with a checkbox, a label, a drag handle and a clickable body,
 * reading and writing the list it is given. A row's label comes from the module type (1 or 4), and
 * its checkbox shows and updates the module's checked flag. Tapping a type-1 row stores the row
 * position in the activity's itemclick and opens the text fragment. Pressing the handle starts a
 * drag through the shared ItemTouchHelper. Every failure is caught and passed to ClsError with the
 * activity's activitystatus.
 */
package com.garmera.creative.widget_editor;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.widget.ClsWidgetModule;

import java.util.ArrayList;

public class WidgetEditorHomeComposeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied: the fragment passes the activity's own list, so its in-place
     * reorders show here without a new adapter.
     */
    private final ArrayList<ClsWidgetModule> list_widgetmodule;
    /**
     * Shared with the fragment that created it; the handle's touch listener starts drags through
     * it.
     */
    private final ItemTouchHelper itemtouchhelper;
    private final WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;

    WidgetEditorHomeComposeAdapter(final ArrayList<ClsWidgetModule> list_widgetmodule, final ItemTouchHelper itemtouchhelper, final WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity) {
        this.list_widgetmodule = list_widgetmodule;
        this.itemtouchhelper = itemtouchhelper;
        this.widgeteditorhomecomposeactivity = widgeteditorhomecomposeactivity;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType){
        try {
            View lview = LayoutInflater.from(widgeteditorhomecomposeactivity).inflate(R.layout.recycler_widgetcompose_module, parent, false);
            return new ViewHolderModule(lview);
        } catch (Exception e){
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "onCreateViewHolder", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position){
        try{
            ViewHolderModule viewholder = (ViewHolderModule) holder;
            // The module is looked up by the holder's current binding position, the same lookup
            // the listeners below repeat at event time.
            final ClsWidgetModule widgetmodule = list_widgetmodule.get(holder.getBindingAdapterPosition());

            viewholder.checkbox.setChecked(widgetmodule.get_checked());

            // Only types 1 and 4 set a label; any other type sets no text here, so a recycled row
            // keeps the text it last showed.
            switch (widgetmodule.get_moduletype()){
                case 1:
                    viewholder.textview.setText(widgeteditorhomecomposeactivity.getResources().getString(R.string.text));
                    break;
                case 4:
                    viewholder.textview.setText(widgeteditorhomecomposeactivity.getResources().getString(R.string.shape));
                    break;
            }

            // Listeners are set again on every bind. The position is read at tap time, not bind
            // time, so itemclick matches the row even after drags have moved it. Only type 1 opens
            // an editor; a type-4 tap does nothing.
            viewholder.layout.setOnClickListener(view -> {
                try {
                    switch (widgetmodule.get_moduletype()){
                        case 1:
                            widgeteditorhomecomposeactivity.itemclick = holder.getBindingAdapterPosition();
                            widgeteditorhomecomposeactivity.show_fragmenttext();
                            break;
                    }
                } catch (Exception e){
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Drags start as soon as the finger goes down on the handle, because long-press
            // dragging is turned off in the fragment's callback. Returning false leaves the touch
            // unconsumed.
            viewholder.imageview.setOnTouchListener((view, event) -> {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        itemtouchhelper.startDrag(viewholder);
                    }
                } catch (Exception e){
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "onTouch", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
                return false;
            });

            // The checkbox has already toggled when the click arrives, so isChecked() is the new
            // state stored into the module. notifyItemChanged rebinds the row from that state.
            // invalidateOptionsMenu makes the activity rebuild its menu.
            viewholder.checkbox.setOnClickListener(view -> {
                try {
                    list_widgetmodule.get(holder.getBindingAdapterPosition()).set_checked(viewholder.checkbox.isChecked());
                    notifyItemChanged(holder.getBindingAdapterPosition());
                    widgeteditorhomecomposeactivity.invalidateOptionsMenu();
                } catch (Exception e){
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

        } catch (Exception e){
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "onBindViewHolder", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount(){
        int count;
        try{
            // Falls back to 0 rows if reading the size throws.
            count = list_widgetmodule.size();
        }catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "getItemCount", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            count = 0;
        }
        return count;
    }

    /**
     * Looks up the four views of recycler_widgetcompose_module once per holder. If a lookup
     * throws, the error is logged and the remaining fields stay null, so the next bind fails
     * inside its own try and is logged there.
     */
    public class ViewHolderModule extends RecyclerView.ViewHolder{

        private ImageView imageview;
        private RelativeLayout layout;
        private CheckBox checkbox;
        private TextView textview;

        private ViewHolderModule(final View view) {
            super(view);

            try {
                layout = view.findViewById(R.id.layout_module);
                imageview = view.findViewById(R.id.imageview_module);
                checkbox = view.findViewById(R.id.checkbox_module);
                textview = view.findViewById(R.id.textview_module);
            } catch (Exception e) {
                new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeAdapter", "ViewHolderModule", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            }

        }

    }

}
