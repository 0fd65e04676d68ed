package org.altbeacon.beacon;

// Stand-in for the AltBeacon library's BeaconParser (org.altbeacon.beacon), obfuscated name g_2:
// reads beacons of one layout from advertisements. A layout is a list of terms "kind:start-end"
// over the bytes of a manufacturer-data structure (company id first) or, with an "s" term, of a
// 16-bit service-data structure (service UUID first): m:..=hex the bytes that must match (their
// value is the beacon type code), s:..=hex the service UUID (sent little-endian), i: an
// identifier ("v" after the end: as long as the frame, up to the end), p:..[:correction] the
// signed calibrated power, d: an unsigned big-endian data field; a first term "x" marks a frame
// that only adds data to the other frames of its beacon (telemetry).

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class g_2
{
	/**
	 * The library also accepts an "l" (little-endian) suffix on identifier terms; such terms throw
	 * here.
	 */
	private static final Pattern TERM = Pattern.compile("([msidp]):(\\d+)-(\\d+)(v?)(?:=([0-9a-fA-F]+)|:(-?\\d+))?");

	private String layout;
	private boolean extraFrame;
	private int serviceStart = -1;
	private byte[] serviceBytes;
	private int serviceUuid;
	private int typeCode;
	// start, end of the matched bytes and their values
	private final List<int[]> matchRanges = new ArrayList<int[]>();
	private final List<byte[]> matchValues = new ArrayList<byte[]>();
	// start, end, variable length (1)
	private final List<int[]> identifierRanges = new ArrayList<int[]>();
	private final List<int[]> dataRanges = new ArrayList<int[]>();
	private int[] powerRange;
	private int powerCorrection;

	// setBeaconLayout
	public g_2 u(String beaconLayout)
	{
		for (String term : beaconLayout.split(","))
		{
			term = term.trim();
			if (term.equals("x"))
			{
				extraFrame = true;
				continue;
			}
			Matcher t = TERM.matcher(term);
			if (!t.matches())
				throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
			int start = Integer.parseInt(t.group(2)), end = Integer.parseInt(t.group(3));
			char kind = t.group(1).charAt(0);
			if ((kind == 'm' || kind == 's') && (t.group(5) == null || t.group(5).length() != 2 * (end - start + 1)))
				throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
			switch (kind)
			{
			case 'm':
				matchRanges.add(new int[] {start, end});
				matchValues.add(hex(t.group(5)));
				typeCode = (int) Long.parseLong(t.group(5), 16);
				break;
			case 's':
				serviceStart = start;
				serviceUuid = Integer.parseInt(t.group(5), 16);
				serviceBytes = hex(t.group(5));
				// little-endian in the frame
				for (int i = 0; i < serviceBytes.length / 2; i++)
				{
					byte b = serviceBytes[i];
					serviceBytes[i] = serviceBytes[serviceBytes.length - 1 - i];
					serviceBytes[serviceBytes.length - 1 - i] = b;
				}
				break;
			case 'i':
				identifierRanges.add(new int[] {start, end, t.group(4).length()});
				break;
			case 'd':
				dataRanges.add(new int[] {start, end});
				break;
			case 'p':
				powerRange = new int[] {start, end};
				powerCorrection = t.group(6) != null ? Integer.parseInt(t.group(6)) : 0;
				break;
			}
		}
		layout = beaconLayout;
		return this;
	}

	// the beacon in the data of one advertising structure (manufacturer data, or service data
	// when serviceData), or null when it is not of this layout
	c_2 fromScanData(byte[] data, boolean serviceData, String address, int rssi)
	{
		if (layout == null || serviceData != (serviceStart >= 0))
			return null;
		if (serviceData && !matches(data, serviceStart, serviceBytes))
			return null;
		for (int i = 0; i < matchRanges.size(); i++)
			if (!matches(data, matchRanges.get(i)[0], matchValues.get(i)))
				return null;
		List<i_2> identifiers = new ArrayList<i_2>();
		for (int[] range : identifierRanges)
		{
			int end = range[2] == 1 ? Math.min(range[1], data.length - 1) : range[1];
			if (end >= data.length || range[0] > end)
				return null;
			identifiers.add(new i_2(Arrays.copyOfRange(data, range[0], end + 1)));
		}
		List<Long> dataFields = new ArrayList<Long>();
		for (int[] range : dataRanges)
		{
			if (range[1] >= data.length)
				return null;
			dataFields.add(number(data, range[0], range[1]));
		}
		int txPower = 0;
		if (powerRange != null)
		{
			if (powerRange[1] >= data.length)
				return null;
			int bits = 8 * (powerRange[1] - powerRange[0] + 1);
			txPower = (int) (number(data, powerRange[0], powerRange[1]) << (64 - bits) >> (64 - bits)) + powerCorrection;
		}
		int manufacturer = serviceData ? 0 : ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);
		return new c_2(identifiers, dataFields, txPower, address, rssi, manufacturer, serviceData ? serviceUuid : 0, typeCode, extraFrame);
	}

	private static boolean matches(byte[] data, int start, byte[] value)
	{
		return start + value.length <= data.length && Arrays.equals(Arrays.copyOfRange(data, start, start + value.length), value);
	}

	private static long number(byte[] data, int start, int end)
	{
		long n = 0;
		for (int i = start; i <= end; i++)
			n = (n << 8) | (data[i] & 0xFF);
		return n;
	}

	private static byte[] hex(String text)
	{
		byte[] b = new byte[text.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
