/*
 * A static bounded queue of record maps, shared by the agent's event methods as producers and the
 * writer thread as the single consumer.
 */
package com.solnezo.tvbook;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class StringBlockingQueue {
	public static ArrayBlockingQueue<Map<String, Object>> queue;

	/**
	 * Calling getInstance during static initialization creates the queue when the class loads, so
	 * the static queue field is ready for direct clear() calls.
	 */
	public static StringBlockingQueue instance = getInstance();

	public static StringBlockingQueue getInstance() {
		if (instance == null) {
			instance = new StringBlockingQueue();
		}
		if (queue == null) {
			// Capacity is 300. When it is full, put blocks the calling thread until the writer
			// takes an item.
			queue = new ArrayBlockingQueue<Map<String, Object>>(300);
		}
		return instance;
	}

	public void addElement(Map<String, Object> entity) {
		// Drops records with null content, and those whose text is "\nnull", which is what "\n"
		// plus a null encryption result gives.
		if (entity.get("content") == null || entity.get("content").equals("\nnull")) {

			return;
		}
		try {
			queue.put(entity);
		} catch (InterruptedException e) {
			// The record is lost, but the interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
		}
	}

	public Map<String, Object> getElement() {
		Map<String, Object> entity = null;
		try {
			entity = queue.take();
		} catch (InterruptedException e) {
			// null with the interrupt kept: the writer thread that waits here is told to stop.
			Thread.currentThread().interrupt();
		}
		return entity;
	}

	public ArrayBlockingQueue<Map<String, Object>> getQueue() {
		return queue;
	}
}
