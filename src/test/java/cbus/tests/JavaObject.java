/*
 * Serializable holder of one name, so Session.publish(e, o) can write it with ObjectOutputStream.
 */
package cbus.tests;

import java.io.Serializable;

/**
 * Save only name
 */
public class JavaObject implements Serializable{
    private String name;
    
    public JavaObject(String name){
        this.name = name;
        }
    
    public String getName(){
        return name;
    }
    
}
