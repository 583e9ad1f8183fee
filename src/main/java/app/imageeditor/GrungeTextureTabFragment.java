/*
 * Builds the grunge texture tab: a single horizontal row listing twenty texture drawables, handed
 * to GrungeFilterAdapter together with the grunge editor fragment taken from the activity.
 * onAttach must run first to set activity and editorState, which onCreateView then passes on. The
 * class holds no selection state of its own; whatever a tap does is left to the adapter and
 * editorState.
 */
package app.imageeditor;

import app.core.ErrorLogger;
import app.core.IntBox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.ArrayList;

public class GrungeTextureTabFragment extends Fragment{

    //Instance variables
    private ImageEditorActivity activity;
    /**
     * Set in onAttach and handed to the adapter, not used directly in this class.
     */
    private GrungeEditorFragment editorState;
    private RecyclerView recyclerView;
    //End instance variables

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The host must be an ImageEditorActivity for this cast to succeed.
            this.activity = (ImageEditorActivity) context;

            this.editorState = this.activity.getGrungeFragment();
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(activity, "ImageEditorGrungeTabGrunge", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            View view = inflater.inflate(R.layout.image_editor_grunge_tabgrunge, container, false);

            // initialize_var must run before initialize_layout, which sets the adapter on the
            // recyclerView it finds.
            initialize_var(view);

            initialize_layout();

            return view;
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrunge", "onCreateView", e.getMessage(), 0, true, this.activity.lifecycleState);

            return null;
        }
    }

    private void initialize_var(View view)
    {
        try
        {
            this.recyclerView = view.findViewById(R.id.recyclerview_imageeditorgrungetabgrunge);
            // Declares that adapter changes do not alter the list's own size.
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setItemAnimator(null);
            // A span count of 1 with horizontal orientation gives a single row of textures
            // scrolling sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 1, RecyclerView.HORIZONTAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrunge", "initialize_var", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initialize_layout()
    {
        try
        {
            // Each IntBox wraps a drawable resource id; the list order is the order shown, first
            // texture at position 0 and the twentieth at 19.
            ArrayList<IntBox> filters = new ArrayList<>();

            filters.add(new IntBox(R.drawable.grunge_editor_1));
            filters.add(new IntBox(R.drawable.grunge_editor_2));
            filters.add(new IntBox(R.drawable.grunge_editor_3));
            filters.add(new IntBox(R.drawable.grunge_editor_4));
            filters.add(new IntBox(R.drawable.grunge_editor_5));
            filters.add(new IntBox(R.drawable.grunge_editor_6));
            filters.add(new IntBox(R.drawable.grunge_editor_7));
            filters.add(new IntBox(R.drawable.grunge_editor_8));
            filters.add(new IntBox(R.drawable.grunge_editor_9));
            filters.add(new IntBox(R.drawable.grunge_editor_10));
            filters.add(new IntBox(R.drawable.grunge_editor_11));
            filters.add(new IntBox(R.drawable.grunge_editor_12));
            filters.add(new IntBox(R.drawable.grunge_editor_13));
            filters.add(new IntBox(R.drawable.grunge_editor_14));
            filters.add(new IntBox(R.drawable.grunge_editor_15));
            filters.add(new IntBox(R.drawable.grunge_editor_16));
            filters.add(new IntBox(R.drawable.grunge_editor_17));
            filters.add(new IntBox(R.drawable.grunge_editor_18));
            filters.add(new IntBox(R.drawable.grunge_editor_19));
            filters.add(new IntBox(R.drawable.grunge_editor_20));

            // Unlike the effect tab, the adapter receives editorState rather than this fragment.
            GrungeFilterAdapter adapter = new GrungeFilterAdapter(filters, this.activity, this.editorState);
            this.recyclerView.setAdapter(adapter);
        }
        catch(Exception e)
        {
            new ErrorLogger().logError(this.activity, "ImageEditorGrungeTabGrunge", "initialize_layout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }
}
