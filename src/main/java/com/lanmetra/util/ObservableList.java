/*
 * Wraps an ArrayList so that each add, set or remove notifies observers, passing the element
 * added, newly set or removed. Other AbstractList operations reach the store through these
 * overrides.
 */
package com.lanmetra.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A list that tells its observers about every added, set or removed element.
 */
public class ObservableList<E> extends AbstractList<E> {
	private final List<E> items = new ArrayList<E>();
	/**
	 * Observable only notifies once its changed flag is set, so each notification sets it first.
	 */
	private final Observable observable = new Observable() {
		@Override
		public void notifyObservers(Object data) {
			setChanged();
			super.notifyObservers(data);
		}
	};

	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	@Override
	public E get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public void add(int index, E element) {
		items.add(index, element);
		// Observers get the element but not its index, so a duplicate value cannot be told apart
		// by position.
		observable.notifyObservers(element);
	}

	@Override
	public E set(int index, E element) {
		E old = items.set(index, element);
		observable.notifyObservers(element);
		return old;
	}

	@Override
	public E remove(int index) {
		E old = items.remove(index);
		// The removed element is passed, so observers see what left the list.
		observable.notifyObservers(old);
		return old;
	}
}
