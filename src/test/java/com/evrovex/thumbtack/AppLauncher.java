package com.evrovex.thumbtack;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start of the app, not a test: the host creates TTApplication and the manifest's launcher
 * activity, with the replacement server up on loopback. Prints the texts on the screen and saves
 * a picture of it. Run it with: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends JobTestSupport {

	@Test
	public void start() throws Exception {
		// Reads the launcher activity from the manifest instead of naming a class, so this starts
		// whatever activity the manifest declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().visible().get();
		waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		System.out.println("Server: " + server.getBaseUrl());
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(root);
		// Bitmap.createBitmap throws on a zero width or height, so this relies on visible() above
		// having laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative path: it resolves against the working directory, which is the module directory
		// under Maven, so the picture lands in target/.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/**
	 * Depth-first in child order. Skips hidden or gone views and their whole subtrees, and skips
	 * empty texts.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
