/*
 * Callback run for each event arriving on a subscribed subject.
 */
package cbus;

import java.util.Hashtable;

public interface RemoteEventListener {

  void eventArrived(Hashtable value);
}
