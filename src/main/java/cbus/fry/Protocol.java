/*
 * Integer message codes, which Dispatcher matches against the "#ack" value of replies, with ERROR
 * as -1, plus the table keys ACTION and SUBJECT.
 */
package cbus.fry;

public class Protocol {

  public static final int REGISTER_SUBS = 1;

  public static final int INFO_SUBS = 2;

  public static final int UNREGISTER_SUBS = 3;

  public static final int ADD_SUBS = 4;

  public static final int REM_SUBS = 5;

  public static final int ADD_CONN = 6;

  public static final int REM_CONN = 7;
  
  public static final int ADD_FILTER = 8;

  public static final int REM_FILTER = 9;

  public static final int CLOSE = 10;

  public static final int ERROR = -1;

  public static final String ACTION = "action";

  public static final String SUBJECT = "subject";
}
