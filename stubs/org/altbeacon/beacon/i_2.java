package org.altbeacon.beacon;

// Stand-in for the AltBeacon Android Beacon Library's Identifier (org.altbeacon.beacon), which is
// not served; the app reaches it under the obfuscated name i_2. One beacon identifier: its bytes,
// big-endian. Built from a UUID (16 bytes), a number 0..65535 (2 bytes) or text ("0x" hex, a
// UUID, or a decimal number), and read back as a UUID, hex text, a number or bytes.

import java.math.BigInteger;
import java.util.Arrays;
import java.util.UUID;

public class i_2
{
	private final byte[] value;

	public i_2(byte[] value)
	{
		this.value = value.clone();
	}

	// fromUuid
	public static i_2 e(UUID uuid)
	{
		byte[] b = new byte[16];
		for (int i = 0; i < 8; i++)
		{
			b[i] = (byte) (uuid.getMostSignificantBits() >>> (56 - 8 * i));
			b[i + 8] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
		}
		return new i_2(b);
	}

	// fromInt: a 2-byte identifier
	public static i_2 c(int n)
	{
		if (n < 0 || n > 0xFFFF)
			throw new IllegalArgumentException("Identifiers can only be constructed from integers between 0 and 65535");
		return new i_2(new byte[] {(byte) (n >> 8), (byte) n});
	}

	// parse: "0x" followed by hex digits, a UUID with dashes, or a decimal number 0..65535
	public static i_2 g(String text)
	{
		if (text == null)
			throw new NullPointerException("Identifiers cannot be constructed from null pointers");
		if (text.matches("0x[0-9A-Fa-f]*"))
		{
			String hex = text.substring(2);
			if (hex.length() % 2 != 0) hex = "0" + hex;
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			return new i_2(b);
		}
		// The library also takes a UUID without dashes; that text throws here.
		if (text.matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}"))
			return e(UUID.fromString(text));
		if (text.matches("[0-9]+"))
			return c(new BigInteger(text).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue());
		throw new IllegalArgumentException("Unable to parse Identifier: " + text);
	}

	// toUuid: only a 16-byte identifier is a UUID
	public UUID o()
	{
		if (value.length != 16)
			throw new UnsupportedOperationException("Only Identifiers backed by a byte array with length of exactly 16 can be UUIDs.");
		long high = 0, low = 0;
		for (int i = 0; i < 8; i++)
		{
			high = (high << 8) | (value[i] & 0xFF);
			low = (low << 8) | (value[i + 8] & 0xFF);
		}
		return new UUID(high, low);
	}

	// toHexString: "0x" and two lower-case digits a byte
	public String m()
	{
		StringBuilder s = new StringBuilder("0x");
		for (byte b : value)
			s.append(String.format("%02x", b & 0xFF));
		return s.toString();
	}

	// toInt: only an identifier of at most 2 bytes is a number
	public int n()
	{
		if (value.length > 2)
			throw new UnsupportedOperationException("Only supported for Identifiers with max byte length of 2");
		int n = 0;
		for (byte b : value)
			n = (n << 8) | (b & 0xFF);
		return n;
	}

	// toByteArray
	public byte[] k()
	{
		return value.clone();
	}

	@Override
	public boolean equals(Object that)
	{
		return that instanceof i_2 && Arrays.equals(value, ((i_2) that).value);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(value);
	}

	@Override
	public String toString()
	{
		if (value.length == 2) return Integer.toString(n());
		if (value.length == 16) return o().toString();
		return m();
	}
}
