/*
 * Like Filter2 without a subscription: it opens a session from env.properties, registers a
 * filters.Listener3 through Session.filter for "join", and idles printing a separator.
 */
package cbus.examples;

import cbus.Session;
import cbus.SessionFactory;

import filters.Listener3;

import java.io.FileInputStream;
import java.util.Properties;

public class Filter3 {
  
  public static void main(String [] arg){
	  
	try{
		FileInputStream  fis = new FileInputStream("env.properties");
		Properties  props=new Properties();  
		props.load(fis);

		Session ss = SessionFactory.createSession(props);
		Listener3 l = new Listener3(); 
		ss.filter(l,"join");
		while(true){
			Thread.sleep(5000);
			System.out.println("-----");
		}	
			
	}catch(Exception e){ e.printStackTrace();}
  }
}
