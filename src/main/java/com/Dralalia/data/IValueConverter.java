/*
 * Two-way value mapping; Binding calls only Convert, before any formatting.
 */
package com.Dralalia.data;

public interface IValueConverter {
	Object Convert(Object data);
	Object ConvertBack(Object data);
}
