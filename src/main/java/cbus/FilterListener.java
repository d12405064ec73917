/*
 * Callback that receives an event table and returns a table.
 */
package cbus;

import java.util.Hashtable;

public interface FilterListener {

  Hashtable filterEventArrived(Hashtable value);
}
