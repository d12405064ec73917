/*
 * Subscriber example for "join". It prints the info field of each event and also registers a
 * filters.Listener2 through Session.filter for the same subject. The process then idles, printing
 * a separator every five seconds.
 */
package cbus.examples;

import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import filters.Listener2;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Filter2 {
  
  public static class Listener implements RemoteEventListener {
    public void eventArrived(Hashtable value) {
      System.out.println(value.get("info"));
    }
  }
  
  public static void main(String [] arg){
	  
	try{
		FileInputStream  fis = new FileInputStream("env.properties");
		Properties  props=new Properties();  
		props.load(fis);

		Session ss = SessionFactory.createSession(props);
		ss.subscribe(new Listener(),"join");
		Listener2 l = new Listener2(); 
		ss.filter(l,"join");
		while(true){
			Thread.sleep(5000);
			System.out.println("-----");
		}	
			
	}catch(Exception e){ e.printStackTrace();}
  }
}
