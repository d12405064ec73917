/*
 * Rough timing test. It measures how long creating the session takes, subscribes itself to "hello"
 * and times 10000 publishes of one table. It then waits ten seconds and prints how many events
 * eventArrived counted before unsubscribing and closing.
 */
package cbus.examples;

import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Tester implements RemoteEventListener {

  /**
   * Counts deliveries to this listener; events arriving after the ten-second wait are not in the
   * printed count.
   */
  public int n = 0;

  public void eventArrived(Hashtable value) {
    n++;
  }

  public static void main(String[] arg) {
    try {
      Tester t = new Tester();
      long t1 = System.currentTimeMillis();
      FileInputStream fis = new FileInputStream("env.properties");
      Properties props = new Properties();
      props.load(fis);
      Session s = SessionFactory.createSession(props);
      long t2 = System.currentTimeMillis();
      System.out.println("CONN TIME = " + (t2 - t1));

      s.subscribe(t, "hello");
      Hashtable h = new Hashtable();
      h.put("subject", "hello");
      h.put("msg", "sdsds");
      t1 = System.currentTimeMillis();
      // The same table is published every time; SEND TIME covers only these calls, not delivery.
      for (int i = 0; i < 10000; i++)
        s.publish(h);
      t2 = System.currentTimeMillis();
      System.out.println("SEND TIME = " + (t2 - t1));
      Thread.sleep(10000);
      System.out.println(t.n);
      s.removeSubscription(t, "hello");
      s.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
