/*
 * Shows one preview per ClsCustomButton in a RecyclerView. Each preview is a half-size copy of the
 * host's bitmapscaled with that button's icon resource drawn over it. The half-size copy is made
 * once, in the constructor. Each bind first shows it plain, then an AsyncTask composites the
 * overlay off the main thread and swaps the result in only if the ImageView is still tagged with
 * that task. Tapping a row stores the icon in imageeditorgrunge.grunge.resource and calls
 * inizialize_grunge(true).
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

import java.util.List;

public class ImageEditorGrungeAdapter extends RecyclerView.Adapter<ImageEditorGrungeAdapter.ViewHolder> {

	private final ImageEditorActivity imageeditoractivity;
	private final ImageEditorGrunge imageeditorgrunge;
	private final List<ClsCustomButton> list_custombutton;
	/**
	 * Divisor applied to both sides of the shared preview. For example, a 1080x1920 source becomes
	 * 540x960, and odd sizes round down through integer division.
	 */
	private final static int SCALED = 2;
	private Bitmap bitmapscaled;

	ImageEditorGrungeAdapter(List<ClsCustomButton> list_custombutton,
							 ImageEditorActivity imageeditoractivity,
							 ImageEditorGrunge imageeditorgrunge) {
		this.list_custombutton = list_custombutton;
		this.imageeditoractivity = imageeditoractivity;
		this.imageeditorgrunge = imageeditorgrunge;

		try {

			// Built once and reused by every row and every background task. If this throws, the
			// field stays null, and later thumbnails end in their error paths.
			bitmapscaled = Bitmap.createScaledBitmap(imageeditoractivity.bitmapscaled,
					imageeditoractivity.bitmapscaled.getWidth() / SCALED,
					imageeditoractivity.bitmapscaled.getHeight() / SCALED,
					true);

		} catch (Exception e) {
			new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "ImageEditorGrungeAdapter",
					e.getMessage(), 0, true, imageeditoractivity.activitystatus);
		}

	}

	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		try {
			View view = LayoutInflater.from(imageeditoractivity).inflate(R.layout.recycler_grunge, viewGroup, false);
			return new ViewHolder(view);
		} catch (Exception e) {
			new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "onCreateViewHolder",
					e.getMessage(), 0, true, imageeditoractivity.activitystatus);
			return null;
		}

	}

	public void onBindViewHolder(ViewHolder viewholder, int i) {

		try {

			ClsCustomButton custombutton = list_custombutton.get(i);
			// The plain base is shown at once, so a recycled row does not keep the previous row's
			// thumbnail while its task runs.
			viewholder.imageview.setImageBitmap(bitmapscaled);

			inizialize_thumbgrunge task = new inizialize_thumbgrunge(custombutton.icon, viewholder.imageview);
			// The tag marks the newest task for this ImageView. Once the row is rebound, an older
			// task no longer matches the tag and its result is dropped in onPostExecute.
			viewholder.imageview.setTag(task);
			// execute() queues the task on AsyncTask's default serial executor, so thumbnails are
			// composed one after another.
			task.execute();

			viewholder.layout.setOnClickListener(view -> {
				try {
					// The icon is written before inizialize_grunge runs, so the host reads the new
					// resource.
					imageeditorgrunge.grunge.resource = custombutton.icon;
					imageeditorgrunge.inizialize_grunge(true);
				} catch (Exception e) {
					new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "onClick",
							e.getMessage(), 2, true, imageeditoractivity.activitystatus);
				}
			});

		} catch (Exception e) {
			new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "onBindViewHolder",
					e.getMessage(), 0, true, imageeditoractivity.activitystatus);
		}

	}

	public int getItemCount() {
		return list_custombutton.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private CardView layout;
		private ImageView imageview;

		public ViewHolder(final View view) {

			super(view);

			try {

				layout = (CardView) view.findViewById(R.id.layout_filter);
				imageview = (ImageView) view.findViewById(R.id.imagepreview_filter);

			} catch (Exception e) {
				new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "ViewHolder",
						e.getMessage(), 0, true, imageeditoractivity.activitystatus);
			}

		}

	}

	private class inizialize_thumbgrunge extends AsyncTask<Void,Integer,Void> {

		private Bitmap bitmapgrunge;
		private final int grunge;
		private final ImageView imageview;
		private String error;

		private inizialize_thumbgrunge(int grunge, ImageView imageview) {
			this.grunge = grunge;
			this.imageview = imageview;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			try {

				bitmapgrunge = Bitmap.createBitmap(bitmapscaled.getWidth(),
						bitmapscaled.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmapgrunge);
				canvas.drawBitmap(bitmapscaled, 0,0,null);

				int original_width = bitmapscaled.getWidth();
				int original_height = bitmapscaled.getHeight();
				int dimension;

				// The overlay is scaled to a square as large as the longer side, so it covers the
				// whole preview in either orientation.
				if (original_width >= original_height) {
					dimension = original_width;
				} else {
					dimension = original_height;
				}

				Bitmap grungescaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				imageeditoractivity.getResources(), grunge), dimension, dimension, true);

				// Centers the square. For a 540x960 base, dimension is 960, x is (540-960)/2 =
				// -210 and y is 0, so 210 pixels hang off each side and the canvas clips them.
				float x = (original_width - dimension) / 2.0f;
				float y = (original_height - dimension) / 2.0f;

				canvas.drawBitmap(grungescaled, x, y, null);

			} catch (Exception e) {
				// Only the message is kept. onPostExecute reports it from the main thread.
				error = e.getMessage();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			try {

				if (error != null) {
					new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "inizialize_thumbgrunge",
							error, 0, true, imageeditoractivity.activitystatus);
				} else if (imageview.getTag() == this) {
					imageview.setImageBitmap(bitmapgrunge);
					// Releases the task's own reference once the ImageView holds the bitmap.
					bitmapgrunge = null;
				}

			} catch (Exception e) {
				new ClsError().add_error(imageeditoractivity, "ImageEditorGrungeAdapter", "inizialize_thumbgrunge",
						e.getMessage(), 0, true, imageeditoractivity.activitystatus);
			}

		}
	}

}
