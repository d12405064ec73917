package cbus.fry;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

public class Communication {

  private Socket socket;

  private ObjectOutputStream out;

  private ObjectInputStream in;

  private Hashtable info;

  // Messages hold only the JDK's own types; an attached object travels as a byte array
  private static final ObjectInputFilter MESSAGES =
      ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");

  public Communication(ServerSocket ss) throws UnknownHostException, IOException {
    socket = ss.accept();
    try {
      out = new ObjectOutputStream(socket.getOutputStream());
      in = new ObjectInputStream(socket.getInputStream());
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    in.setObjectInputFilter(MESSAGES);
    info = new Hashtable();
  }

  public Communication(String host, int port) throws UnknownHostException, IOException {
    socket = new Socket(host, port);
    try {
      out = new ObjectOutputStream(socket.getOutputStream());
      in = new ObjectInputStream(socket.getInputStream());
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    in.setObjectInputFilter(MESSAGES);
    info = new Hashtable();
  }

  public void close() throws IOException {
    in.close();
    out.close();
    socket.close();
  }

  public ObjectOutputStream getOut() {
    return out;
  }
  
  public void send(Object o) throws IOException, InterruptedException {
    // forget what was sent before, so that a table sent again arrives as it is now; the
    // reset goes first, as the peer may close the connection once o has arrived
    out.reset();
    out.writeObject(o);
  }

  public synchronized Object receive() throws IOException, ClassNotFoundException,
      InterruptedException {
    return in.readObject();
  }

  public InetAddress getInetAddress() {
    return socket.getInetAddress();
  }

  public String toString() {
    return socket.toString();
  }

  public void setInfo(Hashtable value) {
    info.clear();
    for (Object key : value.keySet()) {
      info.put(key, value.get(key));
    }
  }

  public Hashtable getInfo() {
    return (Hashtable) info.clone();
  }
}
