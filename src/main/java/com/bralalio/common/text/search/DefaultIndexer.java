/*
 * Writes Lucene documents to the coordinator's index while holding the coordinator's indexLock
 * semaphore. Add, remove, update and rebuild all become one call to write, which deletes by the
 * "id" term and then adds. The searcher's reader is closed after every successful write. Each
 * entry of the context map becomes one stored field.
 */
package com.bralalio.common.text.search;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

/**
 * 缺省索引器：ctx的每一项是文档的一个存储字段，"id"整体索引，其它字段用协调器的分析器分词
 */
public class DefaultIndexer extends Indexer {
	private static final Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, DefaultIndexer.class);

	public static final String ID = "id";

	public void addToIndex(Map ctx) {
		write(null, ctx, false);
	}

	public void removeFromIndex(Map ctx) {
		write(ctx, null, false);
	}

	public void updateIndex(Map ctx) {
		// An update deletes the document with the same id and then adds the new one.
		write(ctx, ctx, false);
	}

	/**
	 * 新建一个空索引
	 */
	public void rebuildIndex(Map ctx) {
		// The context is ignored, and a new empty index replaces the old one.
		write(null, null, true);
	}

	/**
	 * 持有索引锁：先删除与removeCtx的id相同的文档，再加入addCtx的文档；create为true时新建索引
	 */
	protected void write(Map removeCtx, Map addCtx, boolean create) {
		try {
			searchCoordinator.indexLock.acquire();
		} catch (InterruptedException ie) {
			// An interrupted wait skips the write without any log entry.
			return;
		}
		IndexWriter writer = null;
		try {
			if (create)
				writer = new IndexWriter(searchCoordinator.getIndexPath(), searchCoordinator.getAnalyzer(), true);
			else
				writer = searchCoordinator.getWriter();
			if (writer == null) {
				log.error("Index '" + searchCoordinator.getIndexPath() + "' does not exist.");
				return;
			}
			if (removeCtx != null)
				writer.deleteDocuments(new Term(ID, String.valueOf(removeCtx.get(ID))));
			if (addCtx != null)
				writer.addDocument(createDocument(addCtx));
			// The writer is closed and set to null before the searcher's reader is closed, so the
			// finally block does not close it a second time.
			writer.close();
			writer = null;
			searchCoordinator.closeSearcherReader();
		} catch (IOException e) {
			log.error("", e);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
			// The permit is released on every path after it was acquired, including the early
			// return.
			searchCoordinator.indexLock.release();
		}
	}

	protected Document createDocument(Map ctx) {
		Document doc = new Document();
		for (Iterator it = ctx.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() == null)
				continue;
			String name = String.valueOf(entry.getKey());
			doc.add(new Field(name, String.valueOf(entry.getValue()), Field.Store.YES,
					ID.equals(name) ? Field.Index.NOT_ANALYZED : Field.Index.ANALYZED));
		}
		return doc;
	}
}
