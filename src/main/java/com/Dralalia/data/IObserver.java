/*
 * Callback contract: onAttach links an observer to its subject, and onRead passes it data in a
 * tag.
 */
package com.Dralalia.data;

public interface IObserver {
	void onRead(ISubject subject, Object tag);
	void onAttach(ISubject subject);
}
