/*
 * Publisher example. It loads env.properties into a Properties table and opens a session through
 * the Hashtable overload of SessionFactory.createSession. It then registers subject "hello" and
 * publishes a table naming that subject once a second, until the process is stopped or an
 * exception is printed.
 */
package cbus.examples;

import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Client {

  public static void main(String[] arg) {
    try {
      FileInputStream fis = new FileInputStream("env.properties");
      Properties props = new Properties();
      props.load(fis);

      Session ss = SessionFactory.createSession(props);
      Hashtable h = new Hashtable();
      h.put("publisher", "hello");
      ss.registerPublisher("hello", h);
      while (true) {
        Thread.sleep(1000);

        Hashtable a = new Hashtable();
        a.put("subject", "hello");
        ss.publish(a);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
