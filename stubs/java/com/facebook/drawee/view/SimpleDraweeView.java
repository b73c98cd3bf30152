/* Stand-in for the image library's view: shows a resource at once, and an image at a URL once fetched off the main thread. */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

	private a controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public a getController() {
		return controller;
	}

	public void setController(a controller) {
		this.controller = controller;
		final Uri uri = controller.uri;
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
			return;
		}
		new Thread(() -> {
			// Each call fetches anew on its own thread, with no cache, unlike the library's image
			// pipeline.
			try (InputStream in = new URL(uri.toString()).openStream()) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				post(() -> setImageBitmap(bitmap));
			} catch (IOException e) {
				Log.w("SimpleDraweeView", uri.toString(), e);
			}
		}).start();
	}
}
