package cbus.fry;

import cbus.Context;
import cbus.FilterListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The bus server that every cbus.fry.Session connects to. One Router thread serves each client;
 * the tables below are shared by all of them and used only under the Router class lock.
 */
public class Router extends Thread {

  private static Hashtable infos = new Hashtable(); // subject -> info of its publisher

  private static Hashtable publishers = new Hashtable(); // subject -> Communication that registered it

  private static Hashtable subscribers = new Hashtable(); // subject -> Vector of Communication

  private static Hashtable connections = new Hashtable(); // subject -> Vector of Communication

  private static Hashtable filters = new Hashtable(); // subject -> FilterListener

  private Communication comm;

  public Router(Communication c) {
    this.comm = c;
  }

  /**
   * Listens on cbus.host and cbus.port of env.properties, in the working directory.
   */
  public static void main(String[] arg) throws IOException {
    Properties props = new Properties();
    props.load(new FileInputStream("env.properties"));
    ServerSocket ss = new ServerSocket(Integer.parseInt(props.getProperty(Context.PROVIDER_PORT)), 50,
        InetAddress.getByName(props.getProperty(Context.PROVIDER_HOST)));
    System.out.println("Router listening on " + ss.getLocalSocketAddress());
    while (true)
      try {
        new Router(new Communication(ss)).start();
      } catch (IOException e) {
        // a connection that opened no object stream; the next one is accepted
      }
  }

  public void run() {
    String reason = "crash";
    try {
      while (serve(comm, (Hashtable) comm.receive()))
        ;
      reason = "close";
    } catch (Exception e) {
      // the connection broke without a CLOSE
    }
    drop(comm, reason);
    try {
      comm.close();
    } catch (IOException e) {
    }
  }

  /**
   * Answers one message of client c: an event when it has no "action", else a Protocol request.
   * Returns false once c has asked to close.
   */
  private static synchronized boolean serve(Communication c, Hashtable h) {
    String subject = (String) h.get(Protocol.SUBJECT);
    if (!h.containsKey(Protocol.ACTION)) {
      FilterListener f = (FilterListener) filters.get(subject);
      sendAll((Vector) subscribers.get(subject), f == null ? h : f.filterEventArrived(h));
      return true;
    }
    int action = ((Integer) h.get(Protocol.ACTION)).intValue();
    switch (action) {
    case Protocol.REGISTER_SUBS: {
      Hashtable info = (Hashtable) h.clone();
      info.remove(Protocol.ACTION);
      info.remove(Protocol.SUBJECT);
      infos.put(subject, info);
      publishers.put(subject, c);
      break;
    }
    case Protocol.INFO_SUBS: {
      Hashtable info = (Hashtable) infos.get(subject);
      if (info == null) {
        ack(c, Protocol.ERROR);
      } else {
        info = (Hashtable) info.clone();
        info.put("#ack", Integer.valueOf(Protocol.INFO_SUBS));
        send(c, info);
      }
      break;
    }
    case Protocol.UNREGISTER_SUBS:
      forget(subject, "unsubscribed");
      break;
    case Protocol.ADD_SUBS:
    case Protocol.ADD_CONN:
      clients(action == Protocol.ADD_SUBS ? subscribers : connections, subject).add(c);
      ack(c, action);
      break;
    case Protocol.REM_SUBS:
    case Protocol.REM_CONN:
      if (clients(action == Protocol.REM_SUBS ? subscribers : connections, subject).remove(c))
        ack(c, action);
      else
        ack(c, Protocol.ERROR);
      break;
    case Protocol.ADD_FILTER: {
      byte[] code = (byte[]) h.get("class");
      try {
        Class k = new FilterLoader().define((String) h.get("name"), code);
        filters.put(subject, (FilterListener) k.getDeclaredConstructor().newInstance());
      } catch (Throwable t) {
        t.printStackTrace();
      }
      break;
    }
    case Protocol.REM_FILTER:
      filters.remove(subject);
      break;
    case Protocol.CLOSE:
      ack(c, Protocol.CLOSE);
      return false;
    }
    return true;
  }

  /**
   * Drops a client that closed or crashed: its subscriptions and connection listeners go, and
   * each subject that it registered is forgotten with that reason.
   */
  private static synchronized void drop(Communication c, String reason) {
    for (Enumeration e = subscribers.elements(); e.hasMoreElements();)
      ((Vector) e.nextElement()).remove(c);
    for (Enumeration e = connections.elements(); e.hasMoreElements();)
      ((Vector) e.nextElement()).remove(c);
    for (Enumeration e = ((Hashtable) publishers.clone()).keys(); e.hasMoreElements();) {
      String subject = (String) e.nextElement();
      if (publishers.get(subject) == c)
        forget(subject, reason);
    }
  }

  /**
   * Forgets a subject's info and tells its connection listeners why.
   */
  private static void forget(String subject, String reason) {
    infos.remove(subject);
    publishers.remove(subject);
    Hashtable h = new Hashtable();
    h.put("#unregister_subs", subject);
    h.put("reason", reason);
    sendAll((Vector) connections.get(subject), h);
  }

  private static Vector clients(Hashtable table, String subject) {
    if (!table.containsKey(subject))
      table.put(subject, new Vector());
    return (Vector) table.get(subject);
  }

  private static void ack(Communication c, int code) {
    Hashtable h = new Hashtable();
    h.put("#ack", Integer.valueOf(code));
    send(c, h);
  }

  private static void sendAll(Vector to, Hashtable h) {
    for (int i = 0; to != null && i < to.size(); i++)
      send((Communication) to.get(i), h);
  }

  private static void send(Communication c, Hashtable h) {
    try {
      c.send(h);
    } catch (Exception e) {
      // a client whose connection broke is dropped by its own Router thread
    }
  }

  /**
   * Defines a filter class from the bytes that a client sent, in a loader of its own, so that a
   * later filter of the same name can replace it.
   */
  private static class FilterLoader extends ClassLoader {

    FilterLoader() {
      super(Router.class.getClassLoader());
    }

    Class define(String name, byte[] code) {
      return defineClass(name, code, 0, code.length);
    }
  }
}
