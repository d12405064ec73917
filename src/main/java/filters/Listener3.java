package filters;

import cbus.FilterListener;

import java.util.Hashtable;

/**
 * Filter that the Router applies to the events of a subject: it marks each one with "info".
 */
public class Listener3 implements FilterListener {

  public Hashtable filterEventArrived(Hashtable value) {
    value.put("info", "filtered by Listener3");
    return value;
  }
}
