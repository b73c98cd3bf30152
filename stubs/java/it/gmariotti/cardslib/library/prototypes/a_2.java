/* Stand-in for the card library's card with a list of rows, under the names that the app calls. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	public static class c_2 {
		d_2 listener;

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public static class a_3 extends c_2 {
		public a_3(b_2 card) {
		}
	}

	public interface d_2 {
		void a(c_2 item);
	}

	private List<c_2> items;
	private boolean clickable = true;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the header, sets the card up and builds its rows. */
	public void w() {
		header = a();
		b();
		items = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract View a(c_2 item, View view);

	public abstract int d();

	/** Whether the card as a whole takes taps. */
	protected void a(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public void fill(ViewGroup cardView) {
		super.fill(cardView);
		cardView.setClickable(clickable);
		for (final c_2 item : items) {
			View row = a(item, LayoutInflater.from(v).inflate(d(), cardView, false));
			if (item.listener != null) {
				row.setOnClickListener(view -> item.listener.a(item));
			}
			cardView.addView(row);
		}
	}
}
