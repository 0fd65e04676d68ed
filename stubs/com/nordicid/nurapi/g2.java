package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's InventoryExParams (com.nordicid.nurapi), obfuscated name g2:
// the session flags, rounds and Q of an inventory stream started with a filter (r.F0).

public class g2
{
	int flags;
	int rounds;
	int q;

	public g2(int flags, int rounds, int q)
	{
		this.flags = flags;
		this.rounds = rounds;
		this.q = q;
	}
}
