/*
 * JUnit tests that load connection settings from env.properties and open a Session before each
 * test, then exercise subject-based publish and subscribe, a filter on a subject, publisher
 * registration lookup and object payloads. Each test publishes, waits a fixed 4 seconds for
 * asynchronous delivery, checks what its receivers recorded, then removes its subscriptions and
 * closes the session itself.
 */
package cbus.tests;

import cbus.Session;
import cbus.SessionFactory;

import filters.Listener2;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class SimpleTest extends TestCase {

	protected Session conn;

	public SimpleTest(String name) {
		super(name);
	}

	/**
	 * Failures are printed, and the test then fails with their cause.
	 */
	protected void setUp() throws Exception {
		try {
		    // The path is relative, so the tests must run from the directory that holds
		    // env.properties.
		    FileInputStream fis = new FileInputStream("env.properties");
		    Properties h = new Properties( );
		    h.load( fis );
		    fis.close();
		    // Each test closes this session at its end, so every test needs setUp to open a new
		    // one.
		    conn = SessionFactory.createSession(h);
		} catch(Exception e) {
		    e.printStackTrace( );
		    throw e;
		}
	}

	public static Test suite() {
		return new TestSuite(SimpleTest.class);
	}
	
	public void testEvents () throws Exception
	{
		Counter cnt1 = new Counter();
		// The two counters use different subjects, so each should see only its own events: 100 for
		// "ramon" and 200 for "viktor".
		conn.subscribe (cnt1, "ramon");
		
		Counter cnt2 = new Counter();
		conn.subscribe (cnt2, "viktor");
		
		Hashtable e1 = new Hashtable();
		e1.put("subject", "ramon");
		Hashtable e2 = new Hashtable();
		e2.put("subject", "viktor");
		
		for (int i=0;i<100;++i) {
			conn.publish (e1);
		}

		for (int i=0;i<200;++i) {
			conn.publish (e2);
		}

		// The 4 s pause gives asynchronous delivery time to finish all 300 events before the
		// counts are checked.
		Thread.currentThread().sleep(4000);
		
		assertEquals (100, cnt1.getCnt());
		assertEquals (200, cnt2.getCnt());
		conn.removeSubscription (cnt1, "ramon");
		conn.removeSubscription (cnt2, "viktor");
		conn.close();
	}
	
	public void testFilter () throws Exception {
		Counter2 cnt = new Counter2();
		conn.subscribe(cnt,"join");
		Listener2 l = new Listener2();
		// The filter is registered before publishing. The published map holds only "subject", so
		// the "info" that Counter2 needs must come from this filter.
		conn.filter(l,"join");
		Hashtable event = new Hashtable();
		event.put("subject","join");
		for(int i = 0;i < 20; ++i)
			conn.publish(event);
		Thread.currentThread().sleep(4000);
		// Passes only if all 20 delivered events carry "info", which Counter2 requires before it
		// counts them.
		assertEquals(20,cnt.getCnt());
		conn.removeFilter("join");
		conn.removeSubscription(cnt,"join");
		conn.unregisterPublisher("join");
		conn.close();
		}
	
	public void testInfoServer() throws Exception {
		Hashtable h = new Hashtable();
		h.put("publisher","hello");
		conn.registerPublisher("hello",h);
		// The info returned by the server must equal the map that was registered.
		assertEquals(h,conn.infoPublisher("hello"));
		conn.unregisterPublisher("hello");
		conn.close();
	}
	
	public void testObjEvents() throws Exception {
	    ObjectReceiver rec = new ObjectReceiver();
	    conn.subscribe(rec,"value1");
	    JavaObject o = new JavaObject("MSG");
	    Hashtable t = new Hashtable();
	    t.put("subject","value1");
	    // The object travels alongside the subject map, and the check below compares the names of
	    // the sent and received objects.
	    conn.publish(t,o);
	    Thread.currentThread().sleep(4000);
	    JavaObject n = rec.getObj();
	    assertEquals("OBJECT ARRIVED OK",o.getName(),n.getName());
	    conn.removeSubscription(rec,"value1");
	    conn.unregisterPublisher("value1");
	    conn.close();
	}
}
