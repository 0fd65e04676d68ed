package device.common;

// Stand-in for device.common.DecodeResult of Point Mobile's device SDK (a shared library of the
// handheld's firmware, not served): the result of one decode, which ScanManager.aDecodeGetResult
// fills. symType is the module's symbology index (0 = no result), decodeValue the bytes read.

import java.nio.charset.StandardCharsets;

public class DecodeResult
{
	public int symType;
	public byte[] decodeValue;

	// Clears the result for reuse and returns it.
	public DecodeResult recycle()
	{
		symType = 0;
		decodeValue = null;
		return this;
	}

	// The decoded text.
	@Override
	public String toString()
	{
		return decodeValue == null ? "" : new String(decodeValue, StandardCharsets.UTF_8);
	}
}
