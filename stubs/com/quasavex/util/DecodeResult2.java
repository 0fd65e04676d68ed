package com.quasavex.util;

// Stand-in for com.quasavex.util.DecodeResult2 of the Cortex decoder SDK (not served): one result
// of SharedDecoder.decodeBytes.
public class DecodeResult2
{
    public byte[] rawData;
    public String text;
    public String typeName;

    public DecodeResult2(byte[] rawData, String text, String typeName)
    {
        this.rawData = rawData;
        this.text = text;
        this.typeName = typeName;
    }
}
