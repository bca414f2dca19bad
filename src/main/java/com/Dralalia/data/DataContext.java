/*
 * Keeps no state; the constructor, setData and getData have empty bodies.
 */
package com.Dralalia.data;

public class DataContext {

	public DataContext() {
	}

	public void setData() {
	}

	public void getData() {
	}
}
