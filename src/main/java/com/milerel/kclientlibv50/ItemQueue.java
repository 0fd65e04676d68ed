package com.milerel.kclientlibv50;

//
// ItemQueue
//
public class ItemQueue
{	
	//variables
	int count;
	/**
	 * Despite the name, the list behaves as a stack: items come out from the tail.
	 */
	ListNode head; //first added
	ListNode tail; //last added
	
	//constructor
	public ItemQueue() 
	{
		count = 0;
		head = null;
		tail = null;
	}
	
	//isEmpty
	//	returns true or false
	boolean isEmpty() {
		return count == 0;
	}
	
	//dequeue - remove the last added (tail) item
	//	returns false when empty 
	boolean dequeue(ClassHolder x)
	{
		if ( count == 0 )
		{ //nothing to dequeue
			return false;
		}
		// The removed value is written to x before the node is unlinked; x is unchanged when the
		// list is empty.
		x.value = tail.value;
		//
		if ( count == 1 )
		{
			tail = null;
			head = null;
			count = count - 1;
		}
		else
		{
			ListNode t = tail.prev;
			t.next = null;
			tail = t;
			count = count - 1;
		}
		return true;
	}
	
	//enqueue - add new node after the tail
	//	returns true 
	boolean enqueue(ColumnDef cdef)
	{
		//
		ListNode n = new ListNode();
		n.value = cdef;
		n.prev = null;
		//
		if ( head == null )
		{
			head = n;
			tail = n;
		}
		else
		{			
			n.prev = tail;
			tail.next = n;
			tail = n;
		}
		//
		count = count + 1;
		return true;
	}
	
	//peek - get the last added (tail) item
	//	returns boolean 
	boolean peek(ClassHolder x)
	{
		return peekAt(x, 0);
	}
	
	//peekAt -  get the item a specified offset back from the tail
	//	returns boolean 
	boolean peekAt(ClassHolder x, int plus)
	{
		if ( count == 0 )
		{
			return false;
		}
		// The offset runs from 0 to count-1 back from the tail; for example, with count 3, plus 2
		// gives the head.
		if ( ( count - 1 ) < plus )
		{
			return false;
		}
		ListNode n = tail;
		while ( plus > 0 )
		{
			plus = plus - 1;
			n = n.prev;
		}
		x.value = n.value;
		return true;
	}
	
}
