// Stand-in for afinal's FinalBitmap: shows a URL's image in a view (ImageView picture, else background) through Universal Image Loader.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class FinalBitmap {
	private int loadingImage;
	private int maxHeight;
	private DisplayImageOptions options;

	private FinalBitmap() {
	}

	/**
	 * The context is ignored, and images go through Universal Image Loader's shared instance,
	 * which throws if it was not initialized; afinal's create instead sets up its own loader and
	 * caches from the context.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		options = null;
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		maxHeight = height;
		return this;
	}

	public void display(View view, String uri) {
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
					.showImageForEmptyUri(loadingImage).cacheInMemory(true).cacheOnDisk(true).build();
		}
		ImageAware aware = view instanceof ImageView ? new ImageViewAware((ImageView) view) {
			@Override
			public int getHeight() {
				return cap(super.getHeight());
			}
		} : new ViewAware(view) {
			@Override
			public int getHeight() {
				return cap(super.getHeight());
			}

			@Override
			protected void setImageDrawableInto(Drawable drawable, View v) {
				v.setBackgroundDrawable(drawable);
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View v) {
				v.setBackgroundDrawable(new BitmapDrawable(v.getResources(), bitmap));
			}
		};
		ImageLoader.getInstance().displayImage(uri, aware, options);
	}

	/** Decode no taller than the configured height. */
	private int cap(int h) {
		return maxHeight > 0 && (h <= 0 || h > maxHeight) ? maxHeight : h;
	}
}
