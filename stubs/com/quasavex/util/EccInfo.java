package com.quasavex.util;

// Stand-in for com.quasavex.util.EccInfo of the Cortex decoder SDK (not served): codeword and
// error-correction figures of a result.
public class EccInfo
{
    public int codewords, shortBlocks, longBlocks, dataBlocks, eccBlocks;
    public byte[] before, after;

    public EccInfo(int codewords, int shortBlocks, int longBlocks, int dataBlocks, int eccBlocks, byte[] before, byte[] after)
    {
        this.codewords = codewords;
        this.shortBlocks = shortBlocks;
        this.longBlocks = longBlocks;
        this.dataBlocks = dataBlocks;
        this.eccBlocks = eccBlocks;
        this.before = before;
        this.after = after;
    }
}
