package com.welvador.im4s.fulitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): runs the app the way its host does. It
 * starts the launcher activity that the manifest names, lets the splash run into the home page,
 * prints what the home page shows and saves a picture of it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the manifest's launch intent, so a changed launcher needs no
		// change here.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		start(launcher, launch);
		// the splash's fade-in runs on the main looper's clock, its wait on a worker thread
		final Intent[] next = new Intent[1];
		waitUntil(() -> {
			// Each round moves the main looper's clock 100 ms, while waitUntil gives the worker
			// real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		Activity home = start((Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
		// 50 rounds of 20 ms give the downloads about a second of real time. The looper is idled
		// between rounds so their results are applied.
		for (int i = 0; i < 50; i++) { // let the pictures arrive
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View decor = home.getWindow().getDecorView();
		System.out.println("== " + home.getClass().getSimpleName() + " ==");
		System.out.print(text(decor));
		// The decor must be laid out. A width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/home.png");
	}
}
