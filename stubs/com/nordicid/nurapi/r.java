package com.nordicid.nurapi;

// Stand-in for the Nordic ID NurApi (com.nordicid.nurapi), obfuscated name r: the API of a NUR RFID
// reader. The device is played by the run: plug(address) makes a reader answer at an address
// ("USB", "host:port", a BLE MAC address, "integrated_reader") so that a transport (d0, y, t) there
// connects (on the transport's thread, after a short link set-up); field holds the tags in the
// reader's field (t2), whose memory the tag operations read and write (a tag operation works on
// the first tag of the field that its select mask matches, the access password checked when it
// is a secured one or the memory is locked); streamRound() is one round of each running inventory
// stream (the tags it adds to the storage are reported with i or n), streamTimeout() the reader
// stopping its streams on its own, trigger(down) a press or release of the trigger key (reported
// when the operation flags' status events bit, 1, is set). The settings (V, z0) are the reader's.
// A failed operation throws an Exception with the reader's error text.

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class r
{
	// ---------------------------------------------------------------------------------------
	// the device, as a run sets it

	public static final List<t2> field = new ArrayList<t2>();
	private static final Set<String> plugged = new HashSet<String>();
	private static final List<r> live = new ArrayList<r>();
	private static final s2 device = new s2();

	// a reader answers at address
	public static synchronized void plug(String address)
	{
		plugged.add(address);
	}

	// no reader answers at address any more
	public static synchronized void unplug(String address)
	{
		plugged.remove(address);
	}

	// one round of each running inventory stream
	public static void streamRound()
	{
		for (r api : connected())
		{
			boolean ex = api.exRunning;
			if (!api.streamRunning && !ex)
				continue;
			int added = api.round(ex ? api.filter : null, false);
			if (added > 0)
				api.stream(ex, new a2(added, false));
		}
	}

	// the reader stops its streams on its own
	public static void streamTimeout()
	{
		for (r api : connected())
		{
			if (api.streamRunning)
				api.K0();
			if (api.exRunning)
				api.J0();
		}
	}

	// the trigger key goes down (true) or up
	public static void trigger(boolean down)
	{
		for (r api : connected())
			if ((device.n & 1) != 0 && api.listener != null)
				api.listener.d(new z1(100, down ? 1 : 0));
	}

	static synchronized List<r> connected()
	{
		return new ArrayList<r>(live);
	}

	// ---------------------------------------------------------------------------------------
	// the API

	private x listener;
	private volatile boolean connected;
	private final u2 storage = new u2();
	private f2 irConfig;
	private boolean irOn;
	private boolean exchangePasswords;
	private int streamQ, streamFlags, streamRounds;
	private volatile boolean streamRunning, exRunning;
	private h2 filter;
	private final int[] antennaTimes = new int[4];

	public r()
	{
	}

	// setListener
	public void x0(x listener)
	{
		this.listener = listener;
	}

	// isConnected
	public boolean b0()
	{
		return connected;
	}

	// a transport connects to address: when a reader answers there, connected after the link set-up
	void link(final String address)
	{
		synchronized (r.class)
		{
			if (!plugged.contains(address))
				return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try { Thread.sleep(100); } catch (InterruptedException ex) { return; }
				synchronized (r.class)
				{
					connected = true;
					live.add(r.this);
				}
				if (listener != null)
					listener.e();
			}
		}).start();
	}

	// the transport is disposed
	void unlink()
	{
		boolean was;
		synchronized (r.class)
		{
			was = connected;
			connected = false;
			live.remove(this);
		}
		streamRunning = exRunning = false;
		if (was && listener != null)
			listener.j();
	}

	private void online() throws Exception
	{
		if (!connected)
			throw new Exception("Transport not connected");
	}

	// getModuleSetup: the settings of flags
	public s2 V(int flags) throws Exception
	{
		online();
		s2 setup = new s2();
		synchronized (device)
		{
			setup.copy(device, flags);
		}
		return setup;
	}

	// setModuleSetup: the settings of flags from setup
	public void z0(s2 setup, int flags) throws Exception
	{
		online();
		synchronized (device)
		{
			device.copy(setup, flags);
		}
	}

	// isInventoryExRunning
	public boolean c0()
	{
		return exRunning;
	}

	// isInventoryStreamRunning
	public boolean d0()
	{
		return streamRunning;
	}

	// clearIdBuffer
	public void F() throws Exception
	{
		online();
		storage.clear();
	}

	// setIRConfig
	public void t0(f2 config) throws Exception
	{
		online();
		irConfig = config;
	}

	// setIRState: inventories read the data of the IR config
	public void u0(boolean on) throws Exception
	{
		online();
		irOn = on;
	}

	// inventory(rounds, Q, session)
	public p2 Z(int rounds, int q, int session) throws Exception
	{
		online();
		return new p2(round(null, false));
	}

	// inventorySelect(rounds, Q, session, invert, bank, address bits, mask bits, mask)
	public p2 a0(int rounds, int q, int session, boolean invert, int bank, int address, int maskBits, byte[] mask) throws Exception
	{
		online();
		h2 select = new h2();
		select.d = bank;
		select.e = address;
		select.f = maskBits;
		select.g = mask;
		return new p2(round(select, invert));
	}

	// fetchTagAt: the stored tag index, with its RSSI, antenna and frequency when withMeta
	public t2 O(boolean withMeta, int index) throws Exception
	{
		online();
		if (index < 0 || index >= storage.size())
			throw new Exception("Invalid parameter: no tag " + index + " in the storage");
		t2 tag = storage.c(index);
		return new t2(tag, tag.g(), withMeta);
	}

	// getStorage
	public u2 X()
	{
		return storage;
	}

	// killTag(kill password, select bank, address, mask bits, mask): the tag leaves the field
	public void e0(int killPassword, int sBank, int sAddress, int sMaskBits, byte[] sMask) throws Exception
	{
		online();
		t2 tag = target(0, false, sBank, sAddress, sMaskBits, sMask);
		if (killPassword == 0 || killPassword != tag.killPassword())
			throw new Exception("Access denied: wrong kill password");
		synchronized (field)
		{
			field.remove(tag);
		}
	}

	// setLock(password, select bank, address, mask bits, mask, memory mask, action): the banks of
	// the memory mask (1 user, 2 TID, 4 EPC, 8 access, 16 kill password) locked (action not 0) or
	// opened
	public void y0(int password, int sBank, int sAddress, int sMaskBits, byte[] sMask, int memoryMask, int action) throws Exception
	{
		online();
		t2 tag = target(password, true, sBank, sAddress, sMaskBits, sMask);
		int[] banks = { 3, 2, 1, 0, 0 };
		for (int b = 0; b < banks.length; b++)
			if ((memoryMask & (1 << b)) != 0)
				tag.locked[banks[b]] = action != 0;
	}

	// custom exchanges take the access step first (true) or not
	public void s0(boolean on) throws Exception
	{
		online();
		exchangePasswords = on;
	}

	// customExchange(password, secured, select bank, address, mask bits, mask, params): the tag
	// answers when it is in the field and, with the access step, the password is its own
	public void J(int password, boolean secured, int sBank, int sAddress, int sMaskBits, byte[] sMask, q params) throws Exception
	{
		online();
		target(password, secured && exchangePasswords, sBank, sAddress, sMaskBits, sMask);
	}

	// readTag(bank, word address, byte count)
	public byte[] i0(int bank, int address, int count) throws Exception
	{
		return read(target(0, false, 0, 0, 0, null), false, bank, address, count);
	}

	// readTag(password, bank, word address, byte count)
	public byte[] j0(int password, int bank, int address, int count) throws Exception
	{
		return read(target(password, true, 0, 0, 0, null), true, bank, address, count);
	}

	// readTag(select bank, address, mask bits, mask, bank, word address, byte count)
	public byte[] l0(int sBank, int sAddress, int sMaskBits, byte[] sMask, int bank, int address, int count) throws Exception
	{
		return read(target(0, false, sBank, sAddress, sMaskBits, sMask), false, bank, address, count);
	}

	// readTag(password, select bank, address, mask bits, mask, bank, word address, byte count)
	public byte[] k0(int password, int sBank, int sAddress, int sMaskBits, byte[] sMask, int bank, int address, int count) throws Exception
	{
		return read(target(password, true, sBank, sAddress, sMaskBits, sMask), true, bank, address, count);
	}

	// writeTag(bank, word address, byte count, data)
	public void Q0(int bank, int address, int count, byte[] data) throws Exception
	{
		write(target(0, false, 0, 0, 0, null), false, bank, address, count, data);
	}

	// writeTag(password, bank, word address, byte count, data)
	public void O0(int password, int bank, int address, int count, byte[] data) throws Exception
	{
		write(target(password, true, 0, 0, 0, null), true, bank, address, count, data);
	}

	// writeTag(select bank, address, mask bits, mask, bank, word address, byte count, data)
	public void R0(int sBank, int sAddress, int sMaskBits, byte[] sMask, int bank, int address, int count, byte[] data) throws Exception
	{
		write(target(0, false, sBank, sAddress, sMaskBits, sMask), false, bank, address, count, data);
	}

	// writeTag(password, select bank, address, mask bits, mask, bank, word address, byte count, data)
	public void P0(int password, int sBank, int sAddress, int sMaskBits, byte[] sMask, int bank, int address, int count, byte[] data) throws Exception
	{
		write(target(password, true, sBank, sAddress, sMaskBits, sMask), true, bank, address, count, data);
	}

	// setAccessPassword(select bank, address, mask bits, mask, new password)
	public void q0(int sBank, int sAddress, int sMaskBits, byte[] sMask, int newPassword) throws Exception
	{
		write(target(0, false, sBank, sAddress, sMaskBits, sMask), false, 0, 2, 4, word32(newPassword));
	}

	// setAccessPassword(password, select bank, address, mask bits, mask, new password)
	public void p0(int password, int sBank, int sAddress, int sMaskBits, byte[] sMask, int newPassword) throws Exception
	{
		write(target(password, true, sBank, sAddress, sMaskBits, sMask), true, 0, 2, 4, word32(newPassword));
	}

	// setKillPassword(select bank, address, mask bits, mask, new password)
	public void w0(int sBank, int sAddress, int sMaskBits, byte[] sMask, int newPassword) throws Exception
	{
		write(target(0, false, sBank, sAddress, sMaskBits, sMask), false, 0, 0, 4, word32(newPassword));
	}

	// setKillPassword(password, select bank, address, mask bits, mask, new password)
	public void v0(int password, int sBank, int sAddress, int sMaskBits, byte[] sMask, int newPassword) throws Exception
	{
		write(target(password, true, sBank, sAddress, sMaskBits, sMask), true, 0, 0, 4, word32(newPassword));
	}

	// the time in ms of the last tag operation on each antenna
	public t1 Q() throws Exception
	{
		online();
		synchronized (antennaTimes)
		{
			return new t1(antennaTimes);
		}
	}

	// setInventoryQ
	public void B0(int q) throws Exception
	{
		online();
		streamQ = q;
	}

	// setInventorySession (flags)
	public void A0(int flags) throws Exception
	{
		online();
		streamFlags = flags;
	}

	// setInventoryRounds
	public void C0(int rounds) throws Exception
	{
		online();
		streamRounds = rounds;
	}

	// startInventoryStream
	public void H0() throws Exception
	{
		online();
		streamRunning = true;
	}

	// restartInventoryEx: the stream of F0 again
	public void E0() throws Exception
	{
		online();
		if (filter == null)
			throw new Exception("Invalid command: no extended inventory to restart");
		exRunning = true;
	}

	// startInventoryEx(params, filter)
	public void F0(g2 params, h2 select) throws Exception
	{
		online();
		streamQ = params.q;
		streamFlags = params.flags;
		streamRounds = params.rounds;
		filter = select;
		exRunning = true;
	}

	// stopInventoryEx: reported as a stop of the stream
	public void J0()
	{
		if (!exRunning)
			return;
		exRunning = false;
		stream(true, new a2(0, true));
	}

	// stopInventoryStream: reported as a stop of the stream
	public void K0()
	{
		if (!streamRunning)
			return;
		streamRunning = false;
		stream(false, new a2(0, true));
	}

	private void stream(boolean ex, a2 evt)
	{
		if (listener == null)
			return;
		if (ex)
			listener.n(evt);
		else
			listener.i(evt);
	}

	// ---------------------------------------------------------------------------------------
	// the tags

	// one inventory round: the tags of the field that select matches (or, inverted, does not) are
	// stored, with the data the IR config reads; the number newly stored
	private int round(h2 select, boolean invert)
	{
		int added = 0;
		for (t2 tag : tags())
		{
			boolean match = select == null || matches(tag, select.d, select.e, select.f, select.g);
			if (match == invert && select != null)
				continue;
			if (storage.add(new t2(tag, irData(tag), true)))
				added++;
		}
		return added;
	}

	private String irData(t2 tag)
	{
		f2 config = irConfig;
		if (!irOn || config == null || config.c < 0 || config.c > 3)
			return null;
		byte[] bank = tag.banks[config.c];
		int from = Math.min(2 * config.d, bank.length);
		int length = config.e > 0 ? Math.min(2 * config.e, bank.length - from) : bank.length - from;
		return bytesToHex(bank, from, length);
	}

	private static List<t2> tags()
	{
		synchronized (field)
		{
			return new ArrayList<t2>(field);
		}
	}

	// whether bank sBank of tag holds, from bit address on, the first bits of mask
	private static boolean matches(t2 tag, int sBank, int address, int bits, byte[] mask)
	{
		if (bits <= 0)
			return true;
		if (sBank < 0 || sBank > 3 || mask == null || bits > 8 * mask.length)
			return false;
		byte[] bank = tag.banks[sBank];
		for (int k = 0; k < bits; k++)
		{
			int at = address + k;
			if (at < 0 || at >= 8 * bank.length)
				return false;
			int tagBit = (bank[at / 8] >> (7 - at % 8)) & 1;
			int maskBit = (mask[k / 8] >> (7 - k % 8)) & 1;
			if (tagBit != maskBit)
				return false;
		}
		return true;
	}

	// the first tag of the field that the select mask matches; a secured operation needs its access
	// password
	private t2 target(int password, boolean secured, int sBank, int sAddress, int sMaskBits, byte[] sMask) throws Exception
	{
		online();
		for (t2 tag : tags())
		{
			if (!matches(tag, sBank, sAddress, sMaskBits, sMask))
				continue;
			if (secured && password != tag.accessPassword())
				throw new Exception("Access denied: wrong access password");
			return tag;
		}
		throw new Exception("No tag found");
	}

	private static void checkBank(t2 tag, int bank, int address, int count) throws Exception
	{
		if (bank < 0 || bank > 3)
			throw new Exception("Invalid memory bank " + bank);
		if (address < 0 || count < 0 || 2 * address + count > tag.banks[bank].length)
			throw new Exception("Memory overrun: bank " + bank + " has " + tag.banks[bank].length + " bytes");
	}

	private byte[] read(t2 tag, boolean secured, int bank, int address, int count) throws Exception
	{
		long start = System.nanoTime();
		checkBank(tag, bank, address, count);
		if (bank == 0 && tag.accessPassword() != 0 && !secured)
			throw new Exception("Access denied: the passwords are read with the access password");
		byte[] data = new byte[count];
		System.arraycopy(tag.banks[bank], 2 * address, data, 0, count);
		timed(tag, start);
		return data;
	}

	private void write(t2 tag, boolean secured, int bank, int address, int count, byte[] data) throws Exception
	{
		long start = System.nanoTime();
		checkBank(tag, bank, address, count);
		if (data == null || count > data.length)
			throw new Exception("Invalid parameter: " + count + " bytes to write");
		if (!secured && (tag.locked[bank] || (bank == 0 && tag.accessPassword() != 0)))
			throw new Exception("Access denied: the memory is locked");
		System.arraycopy(data, 0, tag.banks[bank], 2 * address, count);
		timed(tag, start);
	}

	private void timed(t2 tag, long start)
	{
		synchronized (antennaTimes)
		{
			if (tag.antenna >= 0 && tag.antenna < antennaTimes.length)
				antennaTimes[tag.antenna] = (int) ((System.nanoTime() - start) / 1000000);
		}
	}

	private static byte[] word32(int value)
	{
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	static byte[] hexToBytes(String hex)
	{
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String bytesToHex(byte[] b, int from, int length)
	{
		StringBuilder text = new StringBuilder();
		for (int i = from; i < from + length; i++)
			text.append(String.format("%02X", b[i] & 0xFF));
		return text.toString();
	}
}
