/*
 * Calls runLoop again and again on whatever thread executes it, sleeping sleepTime milliseconds
 * (1000 by default) between passes. A sleepTime of zero or below skips the sleep. The loop ends
 * when the break flag is seen at the top of a pass, or when runLoop or the sleep throws
 * InterruptedException.
 */
package com.Jalvotro.smartphone.rtsp;

import com.Jalvotro.smartphone.util.Log;

public abstract class BusyRunnable implements Runnable {
	/**
	 * volatile lets a flag set from another thread through setBreakThread be seen by the looping
	 * thread. It is checked only between passes, so a pass in progress and its sleep finish first.
	 */
	private volatile boolean isBreakThread = false;
	private int sleepTime = 1000;
	public BusyRunnable(){
		
	}
	public BusyRunnable(int sleepTime){
		this.sleepTime = sleepTime;
	}
	@Override
	public void run() {
		while (!isBreakThread) {
			try {
				runLoop();
			} catch (InterruptedException e) {
				Log.d("delete_camera","BusyRunnable runLoop, InterruptedException");
				e.printStackTrace();
				break;
			}
			if( sleepTime <=0 )continue;
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Log.d("delete_camera","BusyRunnable run, InterruptedException");
				e.printStackTrace();
				break;
			}
		}
	}

	protected abstract void runLoop() throws InterruptedException;

	public void setBreakThread(boolean isBreakThread) {
		this.isBreakThread = isBreakThread;
	}
	
	
}
