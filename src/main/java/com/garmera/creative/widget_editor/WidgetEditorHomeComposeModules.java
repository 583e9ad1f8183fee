/*
 * Lets the user view and reorder the host activity's widget modules in a single-column vertical
 * list. onAttach keeps the host activity. onCreateView inflates the layout, then initialize_var
 * builds the RecyclerView and an ItemTouchHelper that allows only up and down drags.
 * initialize_layout then attaches an adapter over the activity's list, or an empty adapter with
 * the empty-state text. Each drag step swaps entries in the activity's list in place, tells the
 * adapter about the move and calls draw_widget. initialize_layout is public, so it can be called
 * again to rebuild the adapter after the list changes, keeping the scroll position.
 */
package com.garmera.creative.widget_editor;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

import java.util.ArrayList;
import java.util.Collections;

public class WidgetEditorHomeComposeModules extends Fragment {

    /**
     * A swipe flag of 0 turns swiping off, and a span count of 1 makes the grid a single column.
     */
    private final static int SWIPE_FLAGS = 0;
    private final static int SPAN_COUNT = 1;
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    private WidgetEditorHomeComposeAdapter adapter;
    private RecyclerView recyclerview;
    private TextView textviewempty;
    private ItemTouchHelper itemtouchhelper;

    @Override
    public void onAttach(@NonNull final Context context){
        try {
            // The fragment needs its host to be WidgetEditorHomeComposeActivity, because it reads
            // that activity's list, itemclick and activitystatus and calls its methods.
            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeModules", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedinstancestate){

        try{
            View lview = inflater.inflate(R.layout.widget_editor_compose_modules, container, false);

            // Order matters: initialize_layout uses the recyclerview, textviewempty and
            // itemtouchhelper that initialize_var creates.
            initialize_var(lview);
            initialize_layout();

            return lview;

        } catch (Exception e){
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeModules", "onCreateView", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            return null;
        }

    }

    private void initialize_var(final View view) {

        try {
            //Controls
            textviewempty = view.findViewById(R.id.textviewempty_widgeteditor_modules);
            recyclerview = view.findViewById(R.id.recyclerview_widgeteditor_modules);

            //RecyclerView
            recyclerview.setHasFixedSize(true);
            // With no item animator, rebinds and moves redraw at once instead of animating.
            recyclerview.setItemAnimator(null);
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(widgeteditorhomecomposeactivity, SPAN_COUNT, RecyclerView.VERTICAL, false);
            recyclerview.setLayoutManager(gridlayoutmanager);
            // The adapter stays null until initialize_layout creates one; onMove checks for null
            // before using it.
            adapter = null;

            ItemTouchHelper.Callback callback =
                    new ItemTouchHelper.Callback() {
                        @Override
                        public boolean isLongPressDragEnabled() {
                            return false;
                        }

                        @Override
                        public int getMovementFlags(@NonNull final RecyclerView recyclerview, @NonNull final RecyclerView.ViewHolder viewholder) {
                            // Movement is vertical only, with no swipe directions.
                            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, SWIPE_FLAGS);
                        }

                        @Override
                        public void onSwiped(@NonNull final RecyclerView.ViewHolder viewholder, final int i) {
                            //Nothing
                        }

                        @Override
                        public boolean onMove(@NonNull final RecyclerView recyclerview, @NonNull final RecyclerView.ViewHolder fromviewholder, @NonNull RecyclerView.ViewHolder toviewholder) {

                            try{
                                // Moves are applied only when the activity has a non-empty list
                                // and an adapter exists.
                                if (widgeteditorhomecomposeactivity.list_widgetmodule != null && widgeteditorhomecomposeactivity.list_widgetmodule.size() > 0 && adapter != null){

                                    int lfromposition = fromviewholder.getBindingAdapterPosition();
                                    int ltoposition = toviewholder.getBindingAdapterPosition();

                                    // Swapping one neighbour at a time moves the dragged item to
                                    // the target and shifts the items between by one. For example,
                                    // moving from 1 to 3 in [A,B,C,D] runs swap(1,2) to give
                                    // [A,C,B,D], then swap(2,3) to give [A,C,D,B].
                                    if (lfromposition < ltoposition) {
                                        for (int i = lfromposition; i < ltoposition; i++) {
                                            Collections.swap(widgeteditorhomecomposeactivity.list_widgetmodule, i, i + 1);
                                        }
                                    } else if(lfromposition > ltoposition){
                                        for (int i = lfromposition; i > ltoposition; i--) {
                                            Collections.swap(widgeteditorhomecomposeactivity.list_widgetmodule, i, i - 1);
                                        }
                                    }

                                    // Uses the positions read before the swaps, so the
                                    // RecyclerView moves the dragged row's view to match the list.
                                    adapter.notifyItemMoved(lfromposition, ltoposition);

                                    // Runs on every drag step, so the widget is redrawn in the new
                                    // order while the drag is still going.
                                    widgeteditorhomecomposeactivity.draw_widget();

                                }
                            } catch (Exception e){
                                new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeModules", "onMove", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                            }

                            // Returns true in every case, including when the guard skipped the
                            // move or an error was logged.
                            return true;

                        }

                    };

            itemtouchhelper = new ItemTouchHelper(callback);
            // Attaching binds the callback to this RecyclerView; the same helper instance is given
            // to each adapter built in initialize_layout.
            itemtouchhelper.attachToRecyclerView(recyclerview);

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeModules", "initialize_var", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

    public void initialize_layout() {

        try {

            if (widgeteditorhomecomposeactivity.list_widgetmodule != null && widgeteditorhomecomposeactivity.list_widgetmodule.size() > 0){
                recyclerview.setVisibility(View.VISIBLE);
                textviewempty.setVisibility(View.GONE);

                // The layout manager's state is saved before the adapter is replaced and restored
                // after, so rebuilding keeps the scroll position.
                Parcelable recyclerstate = null;
                if (recyclerview.getLayoutManager() != null) {
                    recyclerstate =
                            recyclerview.getLayoutManager().onSaveInstanceState();
                }

                adapter = new WidgetEditorHomeComposeAdapter(widgeteditorhomecomposeactivity.list_widgetmodule, itemtouchhelper, widgeteditorhomecomposeactivity);
                recyclerview.setAdapter(adapter);

                if (recyclerstate != null) {
                    recyclerview.getLayoutManager().onRestoreInstanceState(recyclerstate);
                }

            } else {
                // An empty adapter over a fresh list is still attached, so the RecyclerView always
                // has an adapter. INVISIBLE keeps the list's space in the layout while the
                // empty-state text shows.
                adapter = new WidgetEditorHomeComposeAdapter(new ArrayList<>(), itemtouchhelper, widgeteditorhomecomposeactivity);
                recyclerview.setAdapter(adapter);

                recyclerview.setVisibility(View.INVISIBLE);
                textviewempty.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeModules", "initialize_layout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

    }

}
