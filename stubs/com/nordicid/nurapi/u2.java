package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurTagStorage (com.nordicid.nurapi), obfuscated name u2: the
// tags the inventories found since the last clear (r.F), one per EPC, in the order found.

import java.util.ArrayList;
import java.util.List;

public class u2
{
	final List<t2> tags = new ArrayList<t2>();

	// the tag at index
	public synchronized t2 c(int index)
	{
		return tags.get(index);
	}

	// adds tag unless a tag with its EPC is stored; true when added
	synchronized boolean add(t2 tag)
	{
		for (t2 t : tags)
			if (t.d().equals(tag.d()))
				return false;
		tags.add(tag);
		return true;
	}

	synchronized int size()
	{
		return tags.size();
	}

	synchronized void clear()
	{
		tags.clear();
	}
}
