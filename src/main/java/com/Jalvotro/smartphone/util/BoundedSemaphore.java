package com.Jalvotro.smartphone.util;

import java.util.concurrent.Semaphore;

/**
 * A semaphore that never holds more permits than it starts with: take waits for a permit,
 * release gives one back unless all are already free.
 */
public class BoundedSemaphore {

	private final int bound;
	private final Semaphore semaphore;

	public BoundedSemaphore(int bound) {
		this.bound = bound;
		this.semaphore = new Semaphore(bound);
	}

	public void take() throws InterruptedException {
		semaphore.acquire();
	}

	public synchronized void release() {
		if (semaphore.availablePermits() < bound) {
			semaphore.release();
		}
	}
}
