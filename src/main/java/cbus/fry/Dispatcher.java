/*
 * Reader loop for one connection that receives message tables from Communication and routes each
 * by its keys. Messages with "#ack" set a flag in ackArrived or, for INFO_SUBS, first store the
 * reply as the connection's info. "#unregister_subs" messages go to that subject's
 * ConnectionListener, and any other message goes to every RemoteEventListener subscribed to its
 * subject. The tables and flag array are the creator's own references, so changes made on either
 * side are seen by the other.
 */
package cbus.fry;

import cbus.ConnectionListener;
import cbus.RemoteEventListener;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Dispatcher extends Thread {

  private Communication comm;

  /**
   * Slots: 0 ERROR, 1 ADD_SUBS, 2 REM_SUBS, 3 INFO_SUBS, 4 ADD_CONN, 5 REM_CONN; this class only
   * ever sets them to true.
   */
  private boolean[] ackArrived;

  private boolean close;

  private Hashtable subscriptions;

  private Hashtable connections;

  /**
   * Filter for attached objects, set on each decoding stream.
   */
  private ObjectInputFilter objects;

  public Dispatcher(Communication c,
                    Hashtable subscriptions,
                    Hashtable connections,
                    boolean[] ackArrived,
                    ObjectInputFilter objects) {
    this.comm = c;
    this.subscriptions = subscriptions;
    this.connections = connections;
    this.ackArrived = ackArrived;
    this.objects = objects;
    this.close = false;
  }

  public void run() {
    Hashtable h;
    try {
      while (!close) {
        // a broken connection ends the loop through the handler below
        h = (Hashtable) comm.receive();
        // A failure while handling one message (end of stream, I/O, unknown class, null value)
        // drops only that message, and the loop goes on.
        try {
          if (h.containsKey("#ack")) {
            switch (((Integer) h.get("#ack")).intValue()) {
            case Protocol.ERROR: {
              ackArrived[0] = true;
              break;
            }
            case Protocol.ADD_SUBS: {
              ackArrived[1] = true;
              break;
            }
            case Protocol.REM_SUBS: {
              ackArrived[2] = true;
              break;
            }
            case Protocol.INFO_SUBS: {
              h.remove("#ack");
              // Info is stored before the flag is raised, so whoever waits on ackArrived[3] finds
              // the reply already in place.
              comm.setInfo(h);
              ackArrived[3] = true;
              break;
            }
            case Protocol.ADD_CONN: {
              ackArrived[4] = true;
              break;
            }
            case Protocol.REM_CONN: {
              ackArrived[5] = true;
              break;
            }
            // Setting close ends the loop after this message, and the connection is shut here.
            case Protocol.CLOSE: {
              close = true;
              comm.close();
              break;
            }
            }
            continue;
          }
          if (h.containsKey("#unregister_subs")) {
            String s = (String) h.get("#unregister_subs");
            
            // Notices for subjects without a ConnectionListener are dropped; a reason other than
            // the three known ones calls nothing.
            if (connections.containsKey(s)) {
              ConnectionListener cl = (ConnectionListener) connections.get(s);
              String reason = (String) h.get("reason");
              if (reason.equals("unsubscribed"))
                cl.publisherUnsubscribed();
              else if (reason.equals("close")) {
                cl.publisherClosed();
              } else if (reason.equals("crash")) {
                cl.publisherCrashed();
              }
            }
            continue;
          }
          String subject = (String) h.get(Protocol.SUBJECT);
          // Messages whose subject has no subscription are dropped.
          if (subscriptions.containsKey(subject)) {
            if (h.containsKey("object")) {
              // the attached object travels serialized as a byte array
              byte[] buf = (byte[]) h.get("object");
              ByteArrayInputStream bais = new ByteArrayInputStream(buf);
              ObjectInputStream ois = new ObjectInputStream(bais);
              // The filter has to be in place before readObject for it to apply to this object.
              ois.setObjectInputFilter(objects);
              Object o = ois.readObject();

              ois.close();

              // The same table, with the decoded object in place of the bytes, goes to each
              // listener in Vector order.
              h.put("object", o);
            }
            Vector listeners = (Vector) subscriptions.get(subject);
            Enumeration e = listeners.elements();
            while (e.hasMoreElements()) {
              RemoteEventListener rel = (RemoteEventListener) e.nextElement();
              rel.eventArrived(h);
            }
          }
        } catch (EOFException e) {
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        } catch (NullPointerException e) {
        } 
      }
    } catch (Exception e) {
      // Any exception not handled per message, including one from receive, ends the loop and the
      // thread here.
      System.out.println("Fatal Error : Connetion Reset");
    }
  }
}
