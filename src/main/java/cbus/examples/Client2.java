/*
 * Subscriber example for subject "hello". It prints the subject of each arriving event and reports
 * the publisher going away through Listener2. It prints the publisher information fetched once
 * after subscribing, then idles, printing a separator every five seconds.
 */
package cbus.examples;

import cbus.ConnectionListener;
import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Client2 {

  public static class Listener implements RemoteEventListener {
    public void eventArrived(Hashtable value) {
      System.out.println(value.get("subject"));

    }
  }

  public static class Listener2 implements ConnectionListener {
    public void publisherUnsubscribed() {
      System.out.println("publisherUnsubscribed");
    }

    public void publisherClosed() {
      System.out.println("publisherClosed");
    }

    public void publisherCrashed() {
      System.out.println("publisherCrashed");
    }
  }

  public static void main(String[] arg) {
    try {
      FileInputStream fis = new FileInputStream("env.properties");
      Properties props = new Properties();
      props.load(fis);

      Session ss = SessionFactory.createSession(props);
      ss.subscribe(new Listener(), "hello");
      ss.addConnectionListener(new Listener2(), "hello");
      // Taken once, right after subscribing, so later changes to the publisher's information are
      // not shown.
      Hashtable h = ss.infoPublisher("hello");
      System.out.println(h);
      // The loop does no work of its own; all other output comes from the listener callbacks.
      while (true) {
        Thread.sleep(5000);
        System.out.println("-----");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
