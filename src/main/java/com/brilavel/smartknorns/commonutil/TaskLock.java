/*
 * Pairs one reentrant lock with a condition made from it, so threads can wait and signal together.
 */
package com.brilavel.smartknorns.commonutil;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskLock {
    public TaskLock() {
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }
    public Lock lock;
    public Condition condition;
}
