/*
 * Progress callback; AbstractParser passes a long[] of bytes read and expected length.
 */
package com.draderex.openability.net.parser;

public interface ParserListener {
	
	public void parserListener(Object parameter);
	
}
