/*
 * A subject exposes a single method, readNotify, that triggers reads.
 */
package com.Dralalia.data;

public interface ISubject {
	void readNotify();
}
