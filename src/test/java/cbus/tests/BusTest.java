/*
 * Runs bus scenarios through Session objects against a Router already listening on the settings in
 * env.properties. Each test opens its own session in setUp, and tearDown closes it. Events and
 * publisher-loss reasons are collected by Recorder objects on the session's delivery thread. Tests
 * poll those lists with await and a fixed sleep rather than blocking on a callback, so checks that
 * nothing more arrived only hold after the sleep has passed.
 */
package cbus.tests;

import cbus.ConnectionListener;
import cbus.Context;
import cbus.FilterListener;
import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionException;
import cbus.SessionFactory;

import filters.Listener2;
import filters.Listener3;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The jobs that SimpleTest leaves out, against the Router that RouterStarter runs.
 */
public class BusTest extends TestCase {

	/**
	 * Opened fresh in setUp for every test, so subscriptions and listeners from one test never
	 * reach the next.
	 */
	protected Session conn;

	/**
	 * Keeps each event that arrives and each reason that a connection listener is given.
	 */
	static class Recorder implements RemoteEventListener, ConnectionListener {
		/**
		 * Vector's methods are synchronized, so the delivering thread can add while the test
		 * thread reads size() in await.
		 */
		Vector events = new Vector();
		Vector reasons = new Vector();

		public void eventArrived(Hashtable value) {
			events.add(value);
		}

		public void publisherUnsubscribed() {
			reasons.add("unsubscribed");
		}

		public void publisherClosed() {
			reasons.add("closed");
		}

		public void publisherCrashed() {
			reasons.add("crashed");
		}
	}

	protected void setUp() throws Exception {
		conn = SessionFactory.createSession("env.properties");
	}

	protected void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Expects the reasons in the order unsubscribed, closed, crashed, then checks that a removed
	 * connection listener hears nothing more.
	 */
	public void testConnectionListeners() throws Exception {
		Recorder r = new Recorder();
		conn.subscribe(r, "hello");
		conn.addConnectionListener(r, "hello");
		Session publisher = SessionFactory.createSession("env.properties");
		publisher.registerPublisher("hello", new Hashtable());
		publisher.unregisterPublisher("hello");
		publisher.registerPublisher("hello", new Hashtable());
		publisher.close();
		// Waiting for both reasons first keeps the crash from overtaking them in the list.
		await(r.reasons, 2);
		// the Client example registers "hello" and publishes on it; killed, its connection breaks
		Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", "target/classes", "cbus.examples.Client").inheritIO().start();
		// One event proves the child process has registered "hello", so killing it now yields a
		// crash rather than no reason at all.
		await(r.events, 1);
		client.destroy();
		await(r.reasons, 3);
		assertEquals("[unsubscribed, closed, crashed]", r.reasons.toString());

		conn.removeConnectionListener("hello");
		Recorder r2 = new Recorder();
		conn.addConnectionListener(r2, "hello");
		publisher = SessionFactory.createSession("env.properties");
		publisher.registerPublisher("hello", new Hashtable());
		publisher.close();
		await(r2.reasons, 1);
		// Gives any stray notice to the removed listener time to arrive before asserting r still
		// holds exactly 3.
		Thread.sleep(500);
		assertEquals(3, r.reasons.size());
		assertEquals("[closed]", r2.reasons.toString());
	}

	public void testSubscriptionsAcrossSessions() throws Exception {
		Session publisher = SessionFactory.createSession("env.properties");
		Recorder r = new Recorder();
		conn.subscribe(r, "across");
		Hashtable e = new Hashtable();
		e.put("subject", "across");
		publisher.publish(e);
		await(r.events, 1);
		conn.removeSubscription(r, "across");
		// subscribed again: one event arrives once, so the removed subscription is gone
		Recorder r2 = new Recorder();
		conn.subscribe(r2, "across");
		// the same table, changed and published again, arrives as it is now
		e.put("count", "2");
		publisher.publish(e);
		await(r2.events, 1);
		// Lets a duplicate delivery arrive, if one were coming, before the counts are checked.
		Thread.sleep(500);
		assertEquals(1, r.events.size());
		assertEquals(1, r2.events.size());
		assertEquals("2", ((Hashtable) r2.events.get(0)).get("count"));
		publisher.close();
	}

	public void testOpenSession() throws Exception {
		// a connection that opens no object stream leaves the Router accepting the next ones
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("env.properties");
		p.load(in);
		in.close();
		// Only opens the socket and writes plain bytes, which are not an object-stream header.
		Socket raw = new Socket(p.getProperty(Context.PROVIDER_HOST),
				Integer.parseInt(p.getProperty(Context.PROVIDER_PORT)));
		raw.getOutputStream().write("hello\n".getBytes());
		raw.close();
		Session fromUrl = SessionFactory.createSession(new File("env.properties").toURI().toURL());
		Recorder r = new Recorder();
		conn.subscribe(r, "open");
		publish(fromUrl, "open");
		await(r.events, 1);
		assertEquals(1, r.events.size());
		fromUrl.close();

		Hashtable env = new Hashtable();
		// A provider class that cannot be loaded must surface as SessionException, not a raw
		// reflection error.
		env.put(Context.PROVIDER_CLASS, "cbus.fry.NoSuchSession");
		try {
			SessionFactory.createSession(env);
			fail("a class that does not exist");
		} catch (SessionException e) {
		}
	}

	/**
	 * The second filter replaces the first for the subject, and after removal events pass
	 * unmarked; the first event must carry Listener3's mark.
	 */
	public void testFilterReplacedAndRemoved() throws Exception {
		Recorder r = new Recorder();
		conn.subscribe(r, "filtered");
		conn.filter(new Listener2(), "filtered");
		conn.filter(new Listener3(), "filtered");
		publish(conn, "filtered");
		conn.removeFilter("filtered");
		publish(conn, "filtered");
		await(r.events, 2);
		assertEquals("filtered by Listener3", ((Hashtable) r.events.get(0)).get("info"));
		assertFalse(((Hashtable) r.events.get(1)).containsKey("info"));
	}

	public void testRefusals() throws Exception {
		try {
			conn.publish(new Hashtable());
			fail("an event without subject");
		} catch (SessionException e) {
		}
		try {
			conn.infoPublisher("nobody");
			fail("info of a subject that nobody registered");
		} catch (SessionException e) {
		}
		try {
			conn.addConnectionListener(new Recorder(), "refused");
			fail("a connection listener without a subscription");
		} catch (SessionException e) {
		}
		// The subscription is what makes the first connection listener acceptable; a second one on
		// the same subject is still refused.
		conn.subscribe(new Recorder(), "refused");
		conn.addConnectionListener(new Recorder(), "refused");
		try {
			conn.addConnectionListener(new Recorder(), "refused");
			fail("a second connection listener");
		} catch (SessionException e) {
		}
		try {
			conn.removeConnectionListener("nothing");
			fail("no connection listener to remove");
		} catch (SessionException e) {
		}
		try {
			conn.filter(new FilterListener() {
				public Hashtable filterEventArrived(Hashtable value) {
					return value;
				}
			}, "refused");
			fail("a filter whose class file is not under FILTERS_FOLDER");
		} catch (SessionException e) {
		}
	}

	public void testClassesOutsideTheSettingsRefused() throws Exception {
		Recorder r = new Recorder();
		conn.subscribe(r, "typed");
		Hashtable e = new Hashtable();
		e.put("subject", "typed");
		// java.io.File is neither in cbus.objects nor a java.lang or java.util type
		conn.publish(e, new File("x"));
		Session publisher = SessionFactory.createSession("env.properties");
		e.put("file", new File("x"));
		publisher.publish(e);
		publish(conn, "typed");
		await(r.events, 1);
		Thread.sleep(500);
		// Of the three publishes, only the plain one from conn may arrive, and it must carry no
		// "object" entry.
		assertEquals(1, r.events.size());
		assertFalse(((Hashtable) r.events.get(0)).containsKey("object"));
		// the Router drops that publisher, and its Dispatcher ends with the connection
		Field disp = cbus.fry.Session.class.getDeclaredField("disp");
		disp.setAccessible(true);
		Thread dispatcher = (Thread) disp.get(publisher);
		// Waits at most 3 s; isAlive then tells whether the dispatcher has ended.
		dispatcher.join(3000);
		assertFalse(dispatcher.isAlive());
	}

	private static void publish(Session s, String subject) throws SessionException {
		Hashtable e = new Hashtable();
		e.put("subject", subject);
		s.publish(e);
	}

	/**
	 * Waits up to 10 s for the listener's list to hold n entries.
	 */
	private static void await(Vector heard, int n) throws InterruptedException {
		// 100 tries of 100 ms; it returns quietly on timeout, leaving the caller's assertions to
		// report the shortfall.
		for (int i = 0; heard.size() < n && i < 100; i++)
			Thread.sleep(100);
	}
}
