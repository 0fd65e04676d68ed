package com.milerel.kclientlibv50;

/**
 * One link of ItemQueue's doubly linked list.
 */
public class ListNode
{
	ColumnDef value;
	/**
	 * prev and next link the neighbouring nodes in both directions.
	 */
	ListNode prev;
	ListNode next;
}
