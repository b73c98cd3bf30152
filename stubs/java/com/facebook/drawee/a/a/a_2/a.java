/* Stand-in for the image library's controller builder, under the names that the app calls; what it builds is the controller. */
package com.facebook.drawee.a.a.a_2;

import android.net.Uri;

public final class a {

	public Uri uri;

	public static a b() {
		return new a();
	}

	public a a(Uri request) {
		uri = request;
		return this;
	}

	/** Animations: this stand-in shows still images only. */
	public a a(boolean autoPlay) {
		return this;
	}

	/** The view's controller before; this stand-in builds each one anew. */
	public a a(a oldController) {
		return this;
	}

	public a c() {
		return this;
	}
}
