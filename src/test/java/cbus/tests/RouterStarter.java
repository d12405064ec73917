package cbus.tests;

import cbus.fry.Router;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts a Router in the test JVM, as `java cbus.fry.Router` does, before the first test runs.
 */
public class RouterStarter extends RunListener {

	public void testRunStarted(Description description) throws Exception {
		Thread router = new Thread() {
			public void run() {
				try {
					Router.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		router.setDaemon(true);
		router.start();
		Thread.sleep(1000);
	}
}
