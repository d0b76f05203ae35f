package com.jalvatra.calllog;

import java.util.Date;

/**
 * CallLog storage interface
 */
public interface CallLogStore {

	/*
	 * Adds listener to receive call log events
	 * 
	 * @param listener callLog listener to add
	 */
	public void addListener(CallLogListener listener);

	/**
	 * 
	 * @param entry record to store inside calllog
	 */
	public void addEntry(CallLogEntry entry);

	/**
	 * 
	 * @param number remote party identifier
	 * @param type type of call
	 * @param duration call duration
	 * @param startTime time of the call
	 */
	public void recordCall(String number, int type, int duration, Date startTime);

	/**
	 * 
	 * @return array of all records 
	 */
	public CallLogEntry[] getEntries();

	/**
	 * 
	 * @param max maximum number of records to return
	 * @param number remote party identifier
	 * @return array of call log records for given number
	 */
	public CallLogEntry[] getEntries(int max, String number);

	/**
	 * 
	 * @param number remote party identifier
	 * @return array of call log records for given number
	 */
	public CallLogEntry[] getEntries(String number);

	/**
	 * 
	 * @param max maximum number of records to remove
	 * @param number remote party identifier 
	 */
	public void removeEntries(int max, String number);

	/**
	 * Removes listener of call log events
	 * 
	 * @param listener call log listener to remove
	 */
	public void removeListener(CallLogListener listener);

	/**
	 * 
	 * @param number remote party identifier
	 */
	public void removeEntries(String number);

}
