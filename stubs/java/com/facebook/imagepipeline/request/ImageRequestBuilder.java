/* Stand-in for the image library's request builder: a request is the image's Uri, res:///<id> for a resource. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {

	private final Uri uri;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
		return new ImageRequestBuilder(Uri.parse("res:///" + resId));
	}

	/**
	 * Gives the Uri, where the library gives an ImageRequest.
	 */
	public Uri build() {
		return uri;
	}
}
