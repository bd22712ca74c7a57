/*
 * Sets an ImageView's picture from a drawable resource; the private constructor keeps this
 * static-only holder from being instantiated.
 */
package com.welrevan.QuranAmharicMP3Translation;

import android.content.res.Resources;
import android.widget.ImageView;

public final class ImageLoader {

	private ImageLoader() {
	}

	public static void loadImage(ImageView imageView, Resources resources, int drawableId) {
		imageView.setImageDrawable(resources.getDrawable(drawableId));
	}
}
