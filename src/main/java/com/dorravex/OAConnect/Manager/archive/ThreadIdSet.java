/*
 * Keeps a set of conversation thread ids in one static HashSet, reached through a lazily created
 * instance, so callers can add, remove, test and clear ids.
 */
package com.dorravex.OAConnect.Manager.archive;

import java.util.HashSet;
import java.util.Set;

public class ThreadIdSet {
    static ThreadIdSet instance;
    /**
     * 当前会话列表
     */
    private static Set<String> threadIds;

    public static ThreadIdSet getInstance() {
        if (null == instance)
            instance = new ThreadIdSet();
        return instance;
    }

    /**
     * Because threadIds is static, each constructor call replaces the shared set with an empty
     * one, dropping ids added earlier.
     */
    public ThreadIdSet() {
        init();
    }

    private void init() {
        threadIds = new HashSet<String>();
    }

    /**
     * 加入一个会话
     *
     * @param threndsID
     */
    public void add(String threndsID) {
        if (threadIds == null)
            init();
        threadIds.add(threndsID);
    }

    /**
     * 移除一个会话
     *
     * @param circleid
     */
    public void remove(String circleid) {
        if (threadIds == null)
            init();
        threadIds.remove(circleid);
    }

    public boolean contains(String threndsID) {
        // Gives false for a null or empty set, otherwise plain set membership.
        return threadIds == null || threadIds.size() <= 0 ? false
                : threadIds.contains(threndsID);
    }

    /**
     * 清空会话列表
     */
    public void clear() {
        if (threadIds != null)
            threadIds.clear();
    }
}
