/* Stand-in for the card library's card, under the name that the app calls; written from the app's calls. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class b_2 {

	protected Context v;
	protected i header;

	public b_2(Context context) {
		v = context;
	}

	/** Lays out the card's views in the card view. */
	public void fill(ViewGroup cardView) {
		if (header != null) {
			View view = LayoutInflater.from(v).inflate(header.layout, cardView, false);
			header.a(view);
			cardView.addView(view);
		}
	}
}
