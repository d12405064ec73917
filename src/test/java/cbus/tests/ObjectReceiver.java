/*
 * Keeps the JavaObject from the latest event's "object" entry for getObj.
 */
package cbus.tests;

import cbus.RemoteEventListener;

import java.util.Hashtable;

/**
 * User of the JavaObject :-)
 */
public class ObjectReceiver implements RemoteEventListener{
    private JavaObject obj;
    
    public void eventArrived(Hashtable event){
        // A missing entry stores null, replacing any earlier object.
        obj = (JavaObject)event.get("object");
    }
    
    public JavaObject getObj(){
        return obj;
    }

}
