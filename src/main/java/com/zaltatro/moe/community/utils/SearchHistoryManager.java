/*
 * Keeps search keywords in one lazily created, shared in-memory list that keeps insertion order
 * and is emptied by release.
 */
package com.zaltatro.moe.community.utils;

import java.util.ArrayList;

/**
 * 搜索历史，仅保存在内存中
 */

public class SearchHistoryManager {

	private static SearchHistoryManager instance;
	private ArrayList<String> history;

	private SearchHistoryManager() {
		history = new ArrayList<>();
	}

	public static SearchHistoryManager getInstance() {
		if (instance == null) {
			instance = new SearchHistoryManager();
		}
		return instance;
	}

	public ArrayList<String> getHistory() {
		return history;
	}

	/**
	 * Duplicates are allowed on add, and this drops only the first equal entry.
	 */
	public void removeHistory(String keyword) {
		history.remove(keyword);
	}

	public void addHistory(String keyword) {
		history.add(keyword);
	}

	public void release() {
		if (history != null) {
			history.clear();
		}
		// The next getInstance call then builds a fresh, empty manager.
		instance = null;
	}

}
