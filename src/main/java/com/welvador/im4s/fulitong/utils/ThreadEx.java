/*
 * Thread subclass that records an int type before starting, for the run code to read.
 */
package com.welvador.im4s.fulitong.utils;

public class ThreadEx extends Thread {
	public int type = -1;
	@Override
	public synchronized void start() {
		type = -1;
		super.start();
	}
	public synchronized void start(int type) {
		// Set before super.start(), so the new thread sees this value.
		this.type = type;
		super.start();
	}
}
