/*
 * Keeps an ordered list of TaskInfo entries alongside a map from task ID to a ReentrantLock, so
 * callers can fetch a per-task lock through getLock. add creates a lock for an ID only if none
 * exists, remove drops the lock for that ID, and setList replaces the list and rebuilds every
 * lock. getList returns the live list, not a copy.
 */
package com.selnolix.market.v5.download;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("UseSparseArrays")
public class WaitingList {
	private List<TaskInfo> mList = null;
	private Map<Integer, Lock> mLock = null;

	WaitingList() {
		mList = new ArrayList<TaskInfo>();
		mLock = new HashMap<Integer, Lock>();
	}

	public TaskInfo findTaskInfo(int taskID){
		try{
			if(null == mList)
				return null;
			for(TaskInfo info:mList){
				if(info.getTaskID() == taskID)
					return info;
			}
		}catch(Exception ex){}
		return null;
	}
	
	public boolean add(TaskInfo info) {
		try {
			Lock lock = mLock.get(info.getTaskID());
			if (null == lock) {
				mLock.put(info.getTaskID(), new ReentrantLock());
			}
		} catch (Exception e) {
		}
		return mList.add(info);
	}

	public boolean remove(TaskInfo info) {
		try {
			mLock.remove(info.getTaskID());
		} catch (Exception e) {
		}
		return mList.remove(info);
	}

	/**
	 * Removes the first entry with this ID. With no match, remove(null) runs: its lock lookup
	 * throws and is swallowed, and the list removal returns false unless the list holds a null.
	 */
	public boolean remove(int tid) {
		try {
			TaskInfo find=null;
			for(TaskInfo info:mList){
				if(info.getTaskID() == tid){
					find = info;
					break;
				}
			}
			return remove(find);
		} catch (Exception e) {
		}
		return false;
	}

	public List<TaskInfo> getList() {
		return mList;
	}

	public Lock getLock(int tid) {
		return mLock.get(tid);
	}

	public void setList(List<TaskInfo> list) {
		this.mList = list;
		try {
			mLock.clear();
			for (TaskInfo info : list) {
				mLock.put(info.getTaskID(), new ReentrantLock());
			}
		} catch (Exception e) {
		}
	}

	public int size() {
		return mList.size();
	}

	public TaskInfo get() {
		// Returns the head without removing it; on an empty list this throws
		// IndexOutOfBoundsException.
		return mList.get(0);
	}
}
