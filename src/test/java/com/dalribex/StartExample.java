/*
 * Starts the app and builds the main screen's current tab page, then waits until the page shows a
 * ￥ sign and prints every text on it. It then lays the page's window out at 480×800, draws it into
 * a bitmap and saves the bitmap as start.png.
 */
package com.dalribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.dalribex.ui.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the app from its launcher to the main screen's brand list, printed and
 * saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		ActMain main = App.start();
		final Activity page = App.tab(main);
		final View root = page.getWindow().getDecorView();
		// The wait lasts until a ￥ sign is shown, so the print and the picture include the list's
		// loaded entries.
		App.until(() -> App.texts(root).contains("￥"));
		System.out.println("---- " + page.getClass().getSimpleName() + " ----\n" + App.texts(root));
		// The decor view is measured and laid out at exactly the bitmap's size before drawing, so
		// the drawing fills the whole 480×800 canvas.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The build.dir system property chooses the output folder; without it the file goes to
		// target.
		File png = new File(System.getProperty("build.dir", "target"), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
