package cbus.fry;

import cbus.ConnectionListener;
import cbus.Context;
import cbus.FilterListener;
import cbus.RemoteEventListener;
import cbus.SessionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client side of the bus. Requests that need an answer send a descriptor, then poll the shared
 * ackArrived flags, which the Dispatcher thread sets when server replies arrive.
 */
public class Session implements cbus.Session {
	private Communication comm;
	private Dispatcher disp;
	private Hashtable subscriptions;
	private Hashtable connections;
	private String filters;
	private boolean ackArrived[];
	
	public void open(Hashtable env) throws SessionException {
		String address = (String)env.get(Context.PROVIDER_HOST);
	    String portS = (String)env.get(Context.PROVIDER_PORT);
	    filters = (String)env.get(Context.FILTERS_FOLDER);
	    // A missing or non-numeric cbus.port throws NumberFormatException here, outside the try,
	    // so it is not wrapped in SessionException.
	    int port = Integer.parseInt(portS);
	    try{
	    comm = new Communication(address , port);
	    subscriptions = new Hashtable(); // relation between a subject and it vector of listener
	    connections = new Hashtable();//for each subject exist a connectionListener
	    // Six flags: index 0 marks a refusal, 1 the subscribe ack, 2 the unsubscribe ack, 3 the
	    // info reply, 4 the connection ack and 5 the connection cancel ack.
	    ackArrived = new boolean[6];
	    //Starts a socket listener and set the hashtables and attributes needed to work
		// An attached object may be made only of the classes that the cbus.objects pattern allows
		disp = new Dispatcher(comm, subscriptions , connections, ackArrived,
				ObjectInputFilter.Config.createFilter((String)env.getOrDefault("cbus.objects", "!*")));
		// The Dispatcher is started last because it is handed the maps and flag array built above
		// and works on those same objects.
		disp.start();
	    }
	    catch(IOException ex){
	    	throw new SessionException(ex);
	    }
	}

	public void close() throws SessionException {
		try{
		Hashtable descriptor = new Hashtable();
		// Only sends the exit action and does not wait for an answer; the Dispatcher thread
		// started in open is not stopped here.
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.CLOSE)); // client exit
		//sends the action to the server
		comm.send(descriptor);
		}
		catch(Exception ex){
			throw new SessionException(ex);
		}
		}

	public void publish(Hashtable e) throws SessionException {
		//sends the event to the server
		if(!(e.containsKey(Protocol.SUBJECT)))
			throw new SessionException(new Exception("Publish error : can't publish a event without subject") );
		try{
			//sends the action to the server
			comm.send(e);
		}catch(Exception ex){
			throw new SessionException (ex);
		}
	}
	
	public void publish(Hashtable e, Object o) throws SessionException{
		try{
		// Cloned so the "object" entry is never added to the caller's map; the copy is shallow.
		Hashtable event = (Hashtable)e.clone();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(o);
		out.close();
		// The payload travels as Java-serialized bytes under "object". The "subject" entry still
		// has to come from e, or publish(event) refuses the event.
		event.put("object", bout.toByteArray());
		publish(event);
		}catch(Exception ex){
			throw new SessionException(ex);
		}
	}

	public void registerPublisher(String subject, Hashtable info)
		throws SessionException {
		// Cloned so the caller's info map does not gain "action" and "subject"; any such keys
		// already in info are overwritten in the copy.
		Hashtable descriptor = (Hashtable)info.clone();
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.REGISTER_SUBS)); // register publisher
		descriptor.put(Protocol.SUBJECT, subject);
		//sends the action to the server
		try{
			comm.send(descriptor);
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}

	}

	public Hashtable infoPublisher(String subject) throws SessionException {
		Hashtable descriptor = new Hashtable();
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.INFO_SUBS)); // info request
		descriptor.put(Protocol.SUBJECT, subject);
		//sets the ackArrived variable the way the function is waiting for you this way it knows when the answer arrive
		//index 0 marks a refusal, index 3 the info reply
		ackArrived[0] = false;
		ackArrived[3] = false;
		//sends the action to the server
		try{
			comm.send(descriptor);
			// Waits at most 10 x 300 ms = 3 s. Only the reply flag ends the loop early, so a
			// refusal still waits the full 3 s before the check below fails.
			for(int i = 0 ; !(ackArrived[3]) && i < 10 ; i++){
				try{
				Thread.currentThread().sleep(300);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			//if the answer is not arrive throws a exception TODO is this aproach right ??
			if((ackArrived[0]) || !(ackArrived[3]))
				throw new SessionException(new Exception("Subscription info request refused by server"));
			//gets the descriptor of the publisher
			return comm.getInfo();
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}
	}

	public void unregisterPublisher(String subject) throws SessionException {
		Hashtable descriptor = new Hashtable();
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.UNREGISTER_SUBS)); // delete publisher
		descriptor.put(Protocol.SUBJECT, subject);
		//sends the action to the server
		try{
			comm.send(descriptor);
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}
	}

	public void subscribe(RemoteEventListener rel, String subject)
		throws SessionException {
		//check if already exist one subscription for this subject and add it
		if(subscriptions.containsKey(subject)){
			Vector allSubscriptions = (Vector)subscriptions.get(subject);
			allSubscriptions.add(rel);
			subscriptions.put(subject, allSubscriptions);
		}
		else{
			//if not exists one subscription exists , send to the server a message asking a subscription
			Vector allSubscriptions = new Vector();
			allSubscriptions.add(rel);
			Hashtable descriptor = new Hashtable();
			descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.ADD_SUBS)); // subscribe
			descriptor.put(Protocol.SUBJECT, subject);
			//index 0 marks a refusal, index 1 the subscription ack
			ackArrived[1] = false;
			ackArrived[0] = false;
			//sends the action to the server
			try{
			comm.send(descriptor);
			/*waiting some time to see if the server returns me a OK msg, if that not happens then throw one exception*/
			for(int i =0;!(ackArrived[1]) && (i < 10); i++)
			try{
				Thread.currentThread().sleep(300);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			
			if((ackArrived[0]) || !(ackArrived[1]))
				throw new SessionException(new Exception("Subscription request refused by server"));
			//put the subscription  in the hashtable
			subscriptions.put(subject, allSubscriptions);
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}
		}
	}
	
	//same mechanism before... dunno if is OK
	public void removeSubscription(RemoteEventListener rel, String subject)
		throws SessionException {
		// For a subject with no subscription, get returns null and the next line throws
		// NullPointerException.
		Vector allSubscriptions = (Vector)subscriptions.get(subject);
		allSubscriptions.remove(rel);
		// The server unsubscribe is sent only when the last listener leaves. If that request
		// fails, the emptied Vector stays in the map.
		if(allSubscriptions.size()> 0)
			subscriptions.put(subject, allSubscriptions);
		else{
			Hashtable descriptor = new Hashtable();
			descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.REM_SUBS)); // unsubscribe
			descriptor.put(Protocol.SUBJECT, subject);
			//index 0 marks a refusal, index 2 the cancel ack
			ackArrived[2] = false;
			ackArrived[0] = false;
			try{
			comm.send(descriptor);
			for(int i=0;!(ackArrived[2]) && (i < 10); i++)
				try{
					Thread.currentThread().sleep(300);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
			if((ackArrived[0]) || !(ackArrived[2]))
				throw new SessionException(new Exception("subscription delete request refused by server"));
			subscriptions.remove(subject);
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}	
		}
	}

	public void addConnectionListener(ConnectionListener cl, String subject)
		throws SessionException {
		// A subject can have at most one ConnectionListener, and only after it has been
		// subscribed.
		if(connections.containsKey(subject))
			throw new SessionException (new Exception("The connection to this subscription already exists"));
		if(!(subscriptions.containsKey(subject)))
			//we need a subscription to have a connection :D
			throw new SessionException(new Exception("Don't exist any subscription for this connection"));
		Hashtable descriptor = new Hashtable();
		descriptor.put(Protocol.SUBJECT, subject);
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.ADD_CONN)); // register connection
		//index 0 marks a refusal, index 4 the connection ack
		ackArrived[0] = false;
		ackArrived[4] = false;
		try{
			comm.send(descriptor);
			for(int i =0 ; (!ackArrived[4] && i < 10); i++)
				try{
					Thread.currentThread().sleep(300);
					}catch(InterruptedException ie){
						ie.printStackTrace();
					}
			if((ackArrived[0])|| !ackArrived[4])
				throw new SessionException(new Exception("Connection subscription request refused by server"));
			// The listener is stored only once the server has acked the connection.
			connections.put(subject, cl);
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}
	}
	
	public void removeConnectionListener(String subject) throws SessionException {
		if(connections.containsKey(subject)){
			Hashtable descriptor = new Hashtable();
			descriptor.put(Protocol.SUBJECT, subject);
			descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.REM_CONN)); // delete connection
			//index 0 marks a refusal, index 5 the connection cancel ack
			ackArrived[0] = false;
			ackArrived[5] = false;
			try{
			comm.send(descriptor);
			for(int i=0; (!ackArrived[5]) && (i < 10); i++)
				 try{
		            Thread.currentThread().sleep(300);
		         }catch(InterruptedException ie){
		            ie.printStackTrace();
		         }
			if((ackArrived[0]) || !ackArrived[5])
				throw new SessionException(new Exception("Connection remove request refused by server"));
			connections.remove(subject);
			}
			catch(Exception ex){
				throw new SessionException(ex);
			}
		}
		else
			throw new SessionException(new Exception("Don't exist any connection for this subject") );
	}
	
	public void filter(FilterListener fl, String subject) throws SessionException {
		Hashtable descriptor = new Hashtable();
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.ADD_FILTER)); // register filter
		descriptor.put(Protocol.SUBJECT, subject);
		String name = fl.getClass().getName();
		descriptor.put("name", name);
		//gets the filter class file from the filters folder
		try{
			// For example, filters "flt" and name "filters.Listener2" give
			// "flt/filters/Listener2.class". A null FILTERS_FOLDER fails at endsWith and is
			// wrapped.
			String path = filters + (filters.endsWith("/") ? "" : "/") + name.replace('.','/') + ".class";
			File classFile = new File(path);
			FileInputStream input = new FileInputStream(classFile);
			byte[] fileContent = new byte[(int)classFile.length()];
			input.read(fileContent);
			input.close();
			// The raw class bytes are sent as they are; this method waits for no ack.
			descriptor.put("class", fileContent);
			//sends the filter class file to the server
			comm.send(descriptor);
			}catch(Exception ex){
				ex.printStackTrace();
				throw new SessionException(ex);
			}
		}

	public void removeFilter(String subject) throws SessionException {
		Hashtable descriptor = new Hashtable();
		descriptor.put(Protocol.ACTION, Integer.valueOf(Protocol.REM_FILTER)); // delete filter
		descriptor.put(Protocol.SUBJECT, subject);
		try{
		comm.send(descriptor);
		}
		catch(Exception ex){
			throw new SessionException(ex);
		}
	}
}
