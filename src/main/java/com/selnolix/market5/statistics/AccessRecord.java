package com.selnolix.market5.statistics;

/** One row of the category or app access table: the id, its name and how often it was visited. */
public class AccessRecord {
	public int mID;
	public String mName;
	public int mCount;
}
