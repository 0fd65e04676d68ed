package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi's NurTag (com.nordicid.nurapi), obfuscated name t2. A run makes
// the tags of the reader's field with t2(EPC hex, TID hex) and puts them in r.field; each has the
// four memory banks of an EPC Gen2 tag: 0 reserved (kill password bytes 0-3, access password 4-7),
// 1 EPC (CRC, PC word, the EPC: its length in words is the PC's top 5 bits), 2 TID, 3 user (64
// bytes); and antenna, RSSI and frequency (kHz) fields that reads report. An inventory stores what
// it read of a tag as another t2 (the EPC, the inventory-read data, the read's antenna, RSSI and
// frequency).

public class t2
{
	final byte[][] banks;
	// banks that are write-locked (r.y0): written only with the access password
	final boolean[] locked = new boolean[4];
	public int antenna;
	public int rssi = -50;
	public int frequency = 866300;
	private String epc;
	private String irData;

	public t2(String epcHex, String tidHex)
	{
		byte[] code = r.hexToBytes(epcHex);
		banks = new byte[4][];
		banks[0] = new byte[8];
		banks[1] = new byte[4 + ((code.length + 1) / 2) * 2];
		int pc = ((code.length + 1) / 2) << 11;
		banks[1][2] = (byte) (pc >> 8);
		banks[1][3] = (byte) pc;
		System.arraycopy(code, 0, banks[1], 4, code.length);
		banks[2] = r.hexToBytes(tidHex);
		banks[3] = new byte[64];
	}

	// what an inventory read of tag: its EPC, irData read by the inventory (null when none), and
	// the read's fields when withMeta
	t2(t2 tag, String irData, boolean withMeta)
	{
		banks = null;
		epc = tag.d();
		this.irData = irData;
		if (withMeta)
		{
			antenna = tag.antenna;
			rssi = tag.rssi;
			frequency = tag.frequency;
		}
		else
			rssi = frequency = 0;
	}

	// the EPC as hexadecimal text
	public String d()
	{
		if (banks == null)
			return epc;
		int words = ((banks[1][2] & 0xFF) >> 3);
		return r.bytesToHex(banks[1], 4, Math.min(2 * words, banks[1].length - 4));
	}

	// the inventory-read data as hexadecimal text, null when the inventory read none
	public String g()
	{
		return irData;
	}

	// the antenna of the read
	public int h()
	{
		return antenna;
	}

	// the RSSI of the read
	public int i()
	{
		return rssi;
	}

	// the frequency of the read, kHz
	public int f()
	{
		return frequency;
	}

	int password(int at)
	{
		byte[] b = banks[0];
		return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
	}

	// the tag's access password
	int accessPassword()
	{
		return password(4);
	}

	// the tag's kill password
	int killPassword()
	{
		return password(0);
	}
}
