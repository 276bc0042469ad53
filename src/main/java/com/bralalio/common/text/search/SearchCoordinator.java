/*
 * Keeps one index coordinator per index directory and one indexer per system code, both taken from
 * configuration with fallbacks. Add, remove, update and rebuild requests go into a FIFO task queue
 * for each coordinator, drained by a thread that the constructor starts. The static entry points
 * resolve the coordinator through getInstance. The instance methods first make sure the index
 * directory exists, queue a one-time rebuild when it holds no index, and then enqueue the task.
 * Each task looks up its indexer by system code when it runs, and rebuild tasks hold a one-permit
 * lock that isRebuildingIndex reports on.
 */
package com.bralalio.common.text.search;

import com.bralalio.common.CommonConfig;
import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Searcher;

/**
 * 先检索的协调类，负责将清除加入索引等操作放到一个任务队列中，启动一个未
 * 受管线程来执行。
 */
public class SearchCoordinator {
	private static final Log logger = LogFactory.getLog(Constants.COMMON_CONFIGKEY, SearchCoordinator.class);
	/**
	 * Holds coordinators under two kinds of key, the system code string and the index File.
	 * getInstance only looks up by File, so system codes configured with the same path share one
	 * coordinator and one queue.
	 */
	private static Map searchCoordinatorMap = new HashMap();
	/**
	 * Indexer instances by system code; filled by getInstance and read by Task.run on the queue
	 * thread.
	 */
	private static Map indexerMap = new HashMap();
	private static boolean initialized = false;

	private static final String DEFAULT_INDEXPATH = "./index";
	private static final String DEFAULT_INDEXER = "com.bralalio.common.text.search.DefaultIndexer";

	private File indexPath;
	//常规任务队列
	private TaskQueue queue = new TaskQueue();
	
	/**
	 * Used by writers, and as the lock object shared by getSearcher and closeSearcherReader.
	 */
	private Analyzer analyzer;
	private Searcher searcher;
	/**
	 * Opened lazily by getSearcher and kept open until closeSearcherReader sets it back to null; a
	 * null value is what makes the next getSearcher reopen it.
	 */
	private IndexReader indexReader;

	/**
	 * 索引锁
	 */
	protected Semaphore indexLock = new Semaphore(1);

	/**
	 * 索引重建锁
	 */
	private Semaphore reBuildIndexLock = new Semaphore(1);

	/**
	 * 索引不存在时已排入重建任务
	 */
	private boolean rebuildQueued = false;

	/**
	 * 检索器读写锁
	 */
	private ReadWriteLock searcherLock = new ReadWriteLock();

	/**
	 * 建立索引目录对应的索引协调器，并启动任务队列线程
	 * @param indexPath File
	 */
	private SearchCoordinator(File indexPath) {
		super();
		this.analyzer = new CJKAnalyzer();
		this.indexPath = indexPath;
		// The worker starts before any task exists; TaskQueue.getTask blocks it until the first
		// add.
		new Thread(queue).start();
	}

	/**
	 * Synchronized on the class, so concurrent first calls for one path create only one
	 * coordinator and at most one indexer per system code.
	 */
	public static synchronized SearchCoordinator getInstance(String systemCode) {
		String indexPathStr = CommonConfig.getValue(systemCode+".index.path");
		String indexerStr = CommonConfig.getValue(systemCode+".index.indexer");

		// Missing keys fall back to ./index and DefaultIndexer, so every unconfigured system code
		// lands on the same coordinator.
		if (indexPathStr == null) {
			indexPathStr = DEFAULT_INDEXPATH;
		}
		if (indexerStr == null) {
			indexerStr = DEFAULT_INDEXER;
		}
		File indexPath = new File(indexPathStr);
		SearchCoordinator searchCoordinator = (SearchCoordinator) searchCoordinatorMap.get(indexPath);
		if (searchCoordinator == null) {
			searchCoordinator = new SearchCoordinator(indexPath);
			searchCoordinatorMap.put(systemCode, searchCoordinator);
			searchCoordinatorMap.put(indexPath, searchCoordinator);
		}
		// The indexer is created per system code even when the coordinator was found under another
		// code. On any caught failure nothing is stored, so the next call tries again, and tasks
		// for this code are logged and dropped until one succeeds.
		Indexer indexer = (Indexer) indexerMap.get(systemCode);
		if (indexer == null) {
			try {
				indexer = (Indexer) Class.forName(indexerStr).newInstance();
				indexer.setSearchCoordinator(searchCoordinator);
				indexerMap.put(systemCode, indexer);
			} catch (ClassNotFoundException cnfe) {
				logger.error("", cnfe);
			} catch (InstantiationException ie) {
				logger.error("Initialize indexer class '" + indexerStr + "' failed.", ie);
			} catch (IllegalAccessException iae) {
				logger.error("Initialize indexer class '" + indexerStr + "' failed.", iae);
			} catch (ClassCastException cce) {
				logger.error("Indexer class '" + indexerStr + "' must inherit from com.bralalio.common.text.search.Indexer.", cce);
			} catch (NullPointerException npe) {
				logger.error("Initialize indexer class '" + indexerStr + "' failed.", npe);
			}
		}
		// Returned even when the indexer could not be created.
		return searchCoordinator;
	}

	/**
	 * 标记模块已初始化
	 */
	private static void init() {
		if (initialized) {
			return;
		}

		initialized = true;
	}

	/**
	 * 将数据加入索引
	 * @param ctx Map
	 */
	public static void addToIndex(String systemCode, Map ctx) {
		SearchCoordinator searchCoordinator = getInstance(systemCode);
		if (searchCoordinator != null) {
			searchCoordinator._addToIndex(systemCode, ctx);
		}
	}

	/**
	 * 从索引中删除数据
	 * @param ctx Map
	 */
	public static void removeFromIndex(String systemCode, Map ctx) {
		SearchCoordinator searchCoordinator = getInstance(systemCode);
		if (searchCoordinator != null) {
			searchCoordinator._removeFromIndex(systemCode, ctx);
		}
	}

	/**
	 * 从索引中更新数据
	 * @param ctx Map
	 */
	public static void updateIndex(String systemCode, Map ctx) {
		SearchCoordinator searchCoordinator = getInstance(systemCode);
		if (searchCoordinator != null) {
			searchCoordinator._updateIndex(systemCode, ctx);
		}
	}

	/**
	 * 重建索引
	 * @param ctx Map
	 */
	public static void rebuildIndex(String systemCode, Map ctx) {
		SearchCoordinator searchCoordinator = getInstance(systemCode);
		if (searchCoordinator != null) {
			searchCoordinator._rebuildIndex(systemCode, ctx);
		}
	}

	/**
	 * 加入索引
	 * @param ctx Map
	 */
	private synchronized void _addToIndex(String systemCode, Map ctx) {
		// Runs before the enqueue so that a rebuild it queues sits ahead of this task in the FIFO
		// queue. Both steps happen under this coordinator's monitor, and queue.add blocks while
		// the queue holds 4096 tasks.
		indexPathCheck(systemCode, ctx);
		queue.add(new AddTask(systemCode, ctx));
	}

	/**
	 * 从索引删除
	 * @param ctx Map
	 */
	private synchronized void _removeFromIndex(String systemCode, Map ctx) {
		indexPathCheck(systemCode, ctx);
		queue.add(new DeleteTask(systemCode, ctx));
	}

	/**
	 * 从索引更新
	 * @param ctx Map
	 */
	private synchronized void _updateIndex(String systemCode, Map ctx) {
		indexPathCheck(systemCode, ctx);
		queue.add(new UpdateTask(systemCode, ctx));
	}

	/**
	 * 重建索引
	 * @param ctx Map
	 */
	private synchronized void _rebuildIndex(String systemCode, Map ctx) {
		// Skips indexPathCheck, so an explicit rebuild never sets rebuildQueued.
		queue.add(new RebuildTask(systemCode, ctx));
	}

	/**
	 * 检查是否处于重建索引状态
	 */
	public boolean isRebuildingIndex() {
		// Reads the permit count of the one-permit rebuild lock, which is zero while a RebuildTask
		// holds it.
		if (this.reBuildIndexLock.permits == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取索引锁后优化索引，10秒内未获得锁则放弃
	 */
	synchronized public void optimize() {
		try {
			// Gives up without touching the index when the lock is not gained or the wait is
			// interrupted.
			if (!indexLock.attempt(10000)) {
				return;
			}
		} catch (InterruptedException ie) {
			return;
		}
		IndexWriter writer = null;
        try {
        	// getWriter returns null when no index exists yet, and then nothing is optimized.
        	writer = getWriter();
            if (writer != null) {
                writer.optimize();
            }
        } catch (IOException e) {
        } finally {
            // Exceptions from close are ignored so that the index lock is still released
            // afterwards.
            try {
                writer.close();
            } catch (Exception ea) {
            }
            indexLock.release();
        }
	}


	/**
	 * 检查索引目录信息是否存在，不存在则重建
	 * @param ctx Map
	 */
	private void indexPathCheck(String systemCode, Map ctx) {
		// Creating the directory does not create an index, so the check below still queues a
		// rebuild for a new directory.
		if (!indexPath.exists()) {
			// if the directory does not exist we simply create it
			indexPath.mkdirs();
		}
		// An existing but empty directory also counts as missing and triggers a rebuild, queued
		// once: a second rebuild queued before the first has run would wipe the tasks between.
		if (!rebuildQueued && !IndexReader.indexExists(indexPath)) {
			// Set before queueing and not cleared anywhere in this class, so this check queues at
			// most one rebuild per coordinator.
			rebuildQueued = true;
			_rebuildIndex(systemCode, ctx);
		}
	}

	/**
	 * 调用方需关闭返回的 IndexReader
	 * @throws IOException
	 * @return IndexReader
	 */
	public IndexReader getReader() throws IOException{
		// Opens a new reader on each call, unlike the cached one behind getSearcher.
		if (IndexReader.indexExists(indexPath)) {
			return IndexReader.open(indexPath);
		}
		return null;
	}

	/**
	 * 调用方需关闭返回的 IndexWriter
	 * @throws IOException
	 * @return IndexWriter
	 */
	public IndexWriter getWriter() throws IOException {
		if (IndexReader.indexExists(indexPath)) {
			// The false flag opens the existing index instead of creating one; with no index, null
			// is returned rather than creating it.
			return new IndexWriter(indexPath, analyzer, false);
		}
		return null;
	}

	public Analyzer getAnalyzer() {
		return analyzer;
	}


	/**
	 * 返回缓存的检索器，索引不存在时返回 null
	 * @throws IOException
	 * @return Searcher
	 */
	public Searcher getSearcher() throws IOException{
		// The analyzer monitor is shared with closeSearcherReader, so the reader is opened at most
		// once until it is closed.
		synchronized(analyzer) {
			if (indexReader == null) {
				if ( indexPath == null || !IndexReader.indexExists(indexPath)) {
					return null;
				} else {
					indexReader = IndexReader.open(indexPath);
					searcher = new IndexSearcher(indexReader);
				}
			}
		}
		// Returned after leaving the monitor, so the caller's searcher can outlive a later
		// closeSearcherReader.
		return searcher;
	}

	protected void closeSearcherReader() throws IOException {
		// Holds getSearcher's monitor, so no searcher over a closed reader is handed out.
		synchronized(analyzer) {
			if (indexReader != null) {
				//获取写锁
				try {
					searcherLock.acquireWriteLock();
					indexReader.close();
				} finally {
					//置空以便下次重新打开
					indexReader = null;
					//释放写锁
					searcherLock.releaseWriteLock();
				}
			}
		}
	}

	public File getIndexPath() {
		return this.indexPath;
	}

	/**
	 * 任务列表中的任务执行基类
	 */
	abstract class Task implements Runnable{
		private String systemCode;
		private Map ctx;
		public void run() {
			// The indexer is looked up when the task runs rather than when it is queued, so an
			// indexer registered after queueing is still used.
			Indexer indexer = (Indexer)indexerMap.get(systemCode);
			if (indexer != null) {
				doTask(indexer, ctx);
			} else {
				logger.error("Indexer for system code '" + systemCode + "' not found.");
			}
		}
		public Task(String systemCode, Map ctx) {
			this.systemCode = systemCode;
			this.ctx = ctx;
		}
		abstract void doTask(Indexer indexer, Map ctx);
	}

	/**
	 * 索引添加任务类
	 */
	class AddTask extends Task {
		public AddTask(String systemCode, Map ctx) {
			super(systemCode, ctx);
		}
		void doTask(Indexer indexer, Map ctx) {
			indexer.addToIndex(ctx);
		}
	}

	/**
	 * 索引删除任务类
	 */
	class DeleteTask extends Task {
		public DeleteTask(String systemCode, Map ctx) {
			super(systemCode, ctx);
		}
		void doTask(Indexer indexer, Map ctx) {
			indexer.removeFromIndex(ctx);
		}
	}

	/**
	 * 索引更新任务类
	 */
	class UpdateTask extends Task {
		public UpdateTask(String systemCode, Map ctx) {
			super(systemCode, ctx);
		}
		void doTask(Indexer indexer, Map ctx) {
			indexer.updateIndex(ctx);
		}
	}

	/**
	 * 索引重建任务类
	 */
	class RebuildTask extends Task {
		public RebuildTask(String systemCode, Map ctx) {
			super(systemCode, ctx);
		}
		void doTask(Indexer indexer, Map ctx) {
			try {
				// Holding the permit for the whole rebuild is what makes isRebuildingIndex true.
				// An interrupted wait skips the rebuild, and the release in finally keeps a
				// throwing rebuild from leaving the coordinator reported as rebuilding.
				reBuildIndexLock.acquire();
			} catch (InterruptedException ie) {
				return;
			}
			try {
				indexer.rebuildIndex(ctx);
			} finally {
				reBuildIndexLock.release();
			}
		}
	}
	
}
