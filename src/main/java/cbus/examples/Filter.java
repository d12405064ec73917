/*
 * Publisher example configured in code rather than from a file. It connects to the cbus.fry
 * provider on localhost port 5555, registers "join" and publishes a table with info "nothing"
 * every two seconds.
 */
package cbus.examples;

import cbus.Context;
import cbus.Session;
import cbus.SessionFactory;

import java.util.Hashtable;

public class Filter {

  public static void main(String [] arg){
	  
	try{
	
		Hashtable h = new Hashtable();
		h.put(Context.PROVIDER_CLASS,"cbus.fry.Session");
		h.put(Context.PROVIDER_HOST,"localhost");
		h.put(Context.PROVIDER_PORT,"5555");
		Session ss = SessionFactory.createSession(h);
		ss.registerPublisher("join",new Hashtable());	
		while(true){
			Thread.sleep(2000);
			Hashtable a = new Hashtable();
			a.put("subject","join");
			a.put("info","nothing");
			ss.publish(a);
		}	
			
	}catch(Exception e){ e.printStackTrace();}
  }
}
