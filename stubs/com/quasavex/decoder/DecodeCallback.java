package com.quasavex.decoder;

import com.quasavex.symbology.BarcodeType;
import com.quasavex.util.EccInfo;

// Stand-in for com.quasavex.decoder.DecodeCallback of the Cortex decoder SDK (not served): the
// listener SharedDecoder hands decode results to.
public interface DecodeCallback
{
    void onDecoded(String data, BarcodeType type);
    void onMultiDecoded(String[] data, BarcodeType[] types);
    void onMultiCodeProgress(int count);
    void onDecodeStopped(boolean stopped);
    void onCodewords(int[] codewords);
    void onEccInfo(EccInfo info);
}
