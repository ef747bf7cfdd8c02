package com.fennolor.base;

/**
 * Decodes the complete frames waiting in Receive.originalData.
 */
public interface Ianalyse {
	/**
	 * AnalyseData calls this only while Receive.originalData is not empty.
	 */
	void analyse() throws Exception;
}
