/*
 * Process-wide registry of Observer callbacks. addObserver and removeObserver edit one shared
 * list, and notifyObservers calls accept on each entry, all under one lock.
 */
package cc.calmenix.observer;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ObserverRegistry {
	private HashMap<Integer, List<Observer>> observers;
	private final Object lock = new Object();
	/**
	 * Created on the first getInstance call; the synchronized method keeps two threads from
	 * building two instances.
	 */
	private static ObserverRegistry instance = null;
	
	private ObserverRegistry(Context ctx) {
		ctx.getApplicationContext();
		observers = new HashMap<Integer, List<Observer>>();
	}
	
	public static synchronized ObserverRegistry getInstance(Context ctx) {
		if (instance == null) {
			instance = new ObserverRegistry(ctx);
		}
		return instance;
	}
	
	/**
	 * Calls accept on each observer in insertion order; the boolean it returns is not checked.
	 */
	public void notifyObservers(int status, Parcelable extra) {
		synchronized (lock) {
			// all observers are kept under the single key 65537, whatever the status
			final List<Observer> subscribes = observers.get(65537);
			if (subscribes != null) {
				for (Observer observer : subscribes) {
					observer.accept();
				}
			}
		}
	}
	
	/**
	 * Null throws a RuntimeException; an observer already present by equals is not added twice.
	 */
	public void addObserver(int status, Observer observer) {
		if (observer == null) {
			throw new RuntimeException("add null observer");
		}
		synchronized (lock) {
			final List<Observer> subscribes = observers.get(65537);
			if (subscribes == null) {
				final List<Observer> observers = new ArrayList<Observer>();
				observers.add(observer);
				this.observers.put(65537, observers);
			} else {
				if (!subscribes.contains(observer)) {
					subscribes.add(observer);
				}
			}
		}
	}
	
	/**
	 * Null throws; removing an observer that is absent changes nothing.
	 */
	public void removeObserver(int status, Observer observer) {
		if (observer == null) {
			throw new RuntimeException("remove null observer");
		}
		synchronized (lock) {
			final List<Observer> subscribes = observers.get(65537);
			if (subscribes != null) {
				subscribes.remove(observer);
			}
		}
	}
}
