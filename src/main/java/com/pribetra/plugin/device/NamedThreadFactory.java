/*
 * Thread factory naming each thread with its own counter from 0, giving "threadPool thread:0",
 * then ":1", and so on.
 */
package com.pribetra.plugin.device;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();
    
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "threadPool thread:" + this.count.getAndIncrement());
    }
}
