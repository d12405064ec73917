/*
 * Receives notice that a subject's publisher unsubscribed, closed or crashed.
 */
package cbus;

public interface ConnectionListener {

  void publisherUnsubscribed();

  void publisherClosed();

  void publisherCrashed();
}
