/*
 * Base class for indexers. Each one is bound to a SearchCoordinator through a setter and must
 * implement add, remove, update and rebuild for a context map.
 */
package com.bralalio.common.text.search;

import java.util.Map;

/**
 * 索引器的基类，由SearchCoordinator的任务队列线程调用
 */
public abstract class Indexer {
	protected SearchCoordinator searchCoordinator;

	public void setSearchCoordinator(SearchCoordinator searchCoordinator) {
		this.searchCoordinator = searchCoordinator;
	}

	public abstract void addToIndex(Map ctx);

	public abstract void removeFromIndex(Map ctx);

	public abstract void updateIndex(Map ctx);

	public abstract void rebuildIndex(Map ctx);
}
