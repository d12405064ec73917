/*
 * Counts only delivered events whose message has an "info" key and ignores all others.
 */
package cbus.tests;

import cbus.RemoteEventListener;

import java.util.Hashtable;

public class Counter2 implements RemoteEventListener {
	public int cnt;

	public Counter2(){
		cnt = 0;
	}

	public void eventArrived(Hashtable message) {
		if(message.containsKey("info"))
			cnt++;
	}

	public int getCnt() {
		return cnt;
	}
}
