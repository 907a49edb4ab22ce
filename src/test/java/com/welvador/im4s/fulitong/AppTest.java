package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apphost.AppTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What every test shares: the host (runner and shadows) and the steps a user takes. */
@RunWith(AppTestRunner.class)
@Config(shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.RealTabActivity.class, HostShadows.RealActivityGroup.class,
		HostShadows.NoSdkSandboxActivities.class, HostShadows.ParentActivity.class })
public abstract class AppTest {

	/** Lets the app's worker threads end, so that none of them posts into the next test. */
	@After
	public void letWorkersEnd() {
		waitUntil(AppTest::noWorkers);
	}

	/**
	 * Waits, without running the main looper, until the app's worker threads have ended: what they
	 * hand to the main thread is then still waiting in its queue.
	 */
	protected static void workersEnd() {
		// The looper is not run, so messages the workers posted stay queued for the test to
		// inspect.
		poll(AppTest::noWorkers, false);
	}

	private static boolean noWorkers() {
		// Worker threads are recognised only by the default "Thread-" name that an unnamed new
		// Thread() gets. Named threads are not seen, and any other thread with such a name holds
		// up the wait.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Thread-"));
	}

	/** Runs the steps while a server in the dealer's place answers every request 200 with a page that is no JSON. */
	protected static void withBadAnswers(Runnable steps) throws IOException {
		// Stopped first because only one server can hold port 80.
		AppTestRunner.stopServer();
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		busy.createContext("/", ex -> {
			// Length 0 makes the body chunked, so the client reads it to the end.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("<html>busy</html>".getBytes("UTF-8"));
			ex.close();
		});
		busy.start();
		try {
			steps.run();
		} finally {
			busy.stop(0);
			AppTestRunner.startServer();
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: worker threads hand their results to it. */
	protected static void waitUntil(BooleanSupplier condition) {
		poll(condition, true);
	}

	private static void poll(BooleanSupplier condition, boolean runMainLooper) {
		// Gives up after 15 s. Each round optionally idles the looper, checks, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs only what is already due. Results posted later are picked up on a
			// following round.
			if (runMainLooper)
				shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app asked to start. */
	protected static Intent nextStarted() {
		// Each call consumes one intent, so repeated calls return later starts in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Starts the activity the app asked for, as the system would. */
	protected static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted();
		// Checks that the app targeted the expected activity before starting it with the app's own
		// intent and extras.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** All text the view shows, one line a TextView. */
	protected static String text(View view) {
		// A TextView, EditText and Button included, is a leaf ending in a newline. Views that are
		// neither TextViews nor groups add nothing.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(text(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
