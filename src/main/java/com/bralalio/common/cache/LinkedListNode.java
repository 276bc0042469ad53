/*
 * A node in a circular doubly linked list, where a header node with no key links to itself when
 * the list is empty. New nodes go right after the header, so header.previous is always the oldest
 * or least recently used node.
 */
package com.bralalio.common.cache;

/**
 * <p>标题: 框架common缓存链表节点</p>
 * <p>描述: DefaultCache的最近访问列表和缓存年龄列表的节点，两个列表都是以一个表头节点开始的双向循环链表</p>
 */
public class LinkedListNode {
	public LinkedListNode previous;
	public LinkedListNode next;
	// 节点对应的缓存键
	public Object object;
	// 节点加入列表的时间
	public long timestamp;

	/**
	 * 构造表头节点，空列表的表头指向自己
	 */
	public LinkedListNode() {
		previous = this;
		next = this;
	}

	/**
	 * 构造节点并放到列表的最前面
	 * @param object 缓存键
	 * @param header 列表的表头节点
	 */
	public LinkedListNode(Object object, LinkedListNode header) {
		this.object = object;
		// This stamp is what DefaultCache compares against its lifetime.
		this.timestamp = System.currentTimeMillis();
		this.previous = header;
		this.next = header.next;
		header.next.previous = this;
		header.next = this;
	}

	/**
	 * 把节点从所在列表中移走
	 */
	public void remove() {
		// The node's own links are left unchanged, so it must not be removed twice.
		previous.next = next;
		next.previous = previous;
	}
}
