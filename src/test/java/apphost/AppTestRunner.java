package apphost;

import dealerstub.DealerServer;

import java.io.File;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's part: runs the app under Robolectric with Apache HttpClient from Maven (not
 * android-all's stubs), and keeps the dealer server stand-in running on 127.0.0.1:80 for the
 * whole JVM. This package and the stand-in stay outside the sandbox, so there is one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
	private static DealerServer server;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startServer();
	}

	/**
	 * Synchronized with a null check, so a runner built per test class starts at most one server.
	 * Tests that stop it can start it again.
	 */
	public static synchronized void startServer() {
		if (server == null) {
			try {
				server = DealerServer.start(80, new File("stubs/data"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static synchronized void stopServer() {
		if (server != null) {
			// Nulling the field lets startServer bind port 80 anew.
			server.stop();
			server = null;
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without these exclusions each sandbox would load its own copy of this class, with its
		// own static server, and the second bind on port 80 would fail.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("apphost")
				.doNotAcquirePackage("dealerstub")
				.build();
	}
}
