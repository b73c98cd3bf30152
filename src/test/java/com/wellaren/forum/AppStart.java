/*
 * Reuses ForumAccountFragmentTest's static helpers but not its @Before, so no stub server is
 * started here.
 */
package com.wellaren.forum;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app against the forum that the settings name, prints both cards and writes target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = ForumAccountFragmentTest.launch();
		// await gives up silently after about five seconds, so the printed text may be empty.
		ForumAccountFragmentTest.await(() -> !ForumAccountFragmentTest.cards(activity).isEmpty());
		System.out.println(ForumAccountFragmentTest.cards(activity));
		View view = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels; a zero-size decor view would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The relative path needs an existing target folder in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
