/*
 * A ReentrantLock and one Condition made from it, exposed as public fields so callers can hold the
 * lock while they await or signal.
 */
package com.brilavel.smartplugcronus.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskLock {
	public Lock lock = new ReentrantLock();
	public Condition condition = lock.newCondition(); 
}
