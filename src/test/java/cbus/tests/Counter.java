/*
 * Counts every event delivered to it; getCnt and the public field hold the total.
 */
package cbus.tests;

import cbus.RemoteEventListener;

import java.util.Hashtable;

public class Counter implements RemoteEventListener{
	
	public int cnt;
	
	public Counter() {
		cnt = 0;
	}
	
	public void eventArrived (Hashtable message) {
		cnt++;
	}
	
	public int getCnt() {
		return cnt;
	}
}
