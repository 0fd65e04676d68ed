package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.quasavex.symbology.BarcodeType;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for com.quasavex.NativeLib, the JNI binding of the Cortex decoder SDK's native decoder
// "CRD" (not served). The properties SharedDecoder sets are kept per selector; CRD_DecodeMulti
// decodes the grey frame of properties 0-3 (buffer, width, height, row stride) with
// com.google.zxing:core, for the symbologies whose enable property (100-165) is not 0, and keeps
// the results for CRD_GetMulti/CRD_GetMulti2 (402 symbology id = that enable property, 403 length,
// 404 bytes, 420 kind).
// Licensing: there is no licence server here, so every licence is refused: activation and update
// fail, and a licence string (37) is answered 1, not licensed.
public class NativeLib
{
    /** Native symbology ids (enable properties) and the types zxing decodes for them. */
    public static final int[] symbologyIds = { 102, 101, 103, 104, 105, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 122 };
    /**
     * Index i of symbologyIds, symbologyTypes and formats describes one symbology. In this stub
     * only these 16 can be decoded, through zxing, so no other BarcodeType is ever reported.
     */
    public static final BarcodeType[] symbologyTypes = {
        BarcodeType.SymbologyType_QR, BarcodeType.SymbologyType_DataMatrix, BarcodeType.SymbologyType_Aztec,
        BarcodeType.SymbologyType_MC, BarcodeType.SymbologyType_PDF417, BarcodeType.SymbologyType_Code128,
        BarcodeType.SymbologyType_Code39, BarcodeType.SymbologyType_Code93, BarcodeType.SymbologyType_Interleaved2of5,
        BarcodeType.SymbologyType_Codabar, BarcodeType.SymbologyType_UPCA, BarcodeType.SymbologyType_UPCE,
        BarcodeType.SymbologyType_EAN13, BarcodeType.SymbologyType_EAN8, BarcodeType.SymbologyType_DataBarStacked,
        BarcodeType.SymbologyType_DataBarExpanded };
    private static final BarcodeFormat[] formats = {
        BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.MAXICODE,
        BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
        BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
        BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED };

    private static final Map<Integer, Integer> ints = new HashMap<>();
    private static ByteBuffer frame;
    private static final List<Result> results = new ArrayList<>();
    private static boolean created = false;

    public void initGemalto() { }
    public void initEdk() { }
    public void prepareHandle() { }

    public int CRD_Create()
    {
        synchronized (ints) { created = true; }
        return 1;
    }

    public int CRD_Destroy(int handle)
    {
        synchronized (ints) { created = false; ints.clear(); frame = null; results.clear(); }
        return 0;
    }

    public int CRD_Set(int handle, int selector, int value)
    {
        if (handle != 1 || !created) return 900;
        synchronized (ints) { ints.put(selector, value); }
        return 0;
    }

    public int CRD_Set(int handle, int selector, ByteBuffer value)
    {
        if (handle != 1 || !created) return 900;
        if (selector == 0) frame = value;
        // 37: a licence string, which no licence server here can verify: refused
        return selector == 37 ? 1 : 0;
    }

    public int CRD_Get(int handle, int selector, int ordinal)
    {
        synchronized (ints) { Integer v = ints.get(selector); return v == null ? 0 : v; }
    }

    /**
     * In this stub the handle and selector are ignored. The result is always size zero bytes, or
     * an empty array when size is negative.
     */
    public byte[] CRD_Get2(int handle, int selector, int size)
    {
        return new byte[Math.max(size, 0)];
    }

    /** Activation service: none here, so it is refused. */
    public String activate(String key, String dirPath)
    {
        return "99";
    }

    public void update(String path, int[] result)
    {
        result[0] = -1;
    }

    /**
     * In this stub the handle and count are ignored. Only the results kept from the last decode
     * are cleared.
     */
    public static int CRD_InitMulti(int handle, int count)
    {
        synchronized (results) { results.clear(); }
        return 0;
    }

    public static int CRD_DecodeMulti(int handle, int count)
    {
        int width, height, stride;
        boolean tryHarder;
        List<BarcodeFormat> enabled = new ArrayList<>();
        synchronized (ints)
        {
            if (!created) return 900;
            width = value(1);
            height = value(2);
            stride = value(3);
            tryHarder = value(372) != 0;
            for (int i = 0; i < symbologyIds.length; i++)
                if (!ints.containsKey(symbologyIds[i]) || ints.get(symbologyIds[i]) != 0) enabled.add(formats[i]);
        }
        if (enabled.isEmpty()) return 905;
        ByteBuffer buffer = frame;
        if (buffer == null || width <= 0 || height <= 0 || stride < width || buffer.capacity() < stride * height) return 903;
        byte[] grey = new byte[stride * height];
        buffer.rewind();
        buffer.get(grey);
        buffer.rewind();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, enabled);
        if (tryHarder) hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(grey, stride, height, 0, 0, width, height, false)));
        MultiFormatReader reader = new MultiFormatReader();
        List<Result> found = new ArrayList<>();
        try
        {
            if (count > 1)
            {
                for (Result r : new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints))
                    if (found.size() < count) found.add(r);
            }
            else
                found.add(reader.decode(bitmap, hints));
        }
        catch (NotFoundException ex)
        {
        }
        catch (Exception ex)
        {
        }
        synchronized (results)
        {
            results.clear();
            results.addAll(found);
            return results.size();
        }
    }

    public static int CRD_GetMulti(int selector, int index)
    {
        Result r;
        synchronized (results)
        {
            if (index < 0 || index >= results.size()) return 0;
            r = results.get(index);
        }
        switch (selector)
        {
            case 403: return r.getText().getBytes(Charset.forName("UTF-8")).length;
            case 402:
                for (int i = 0; i < formats.length; i++)
                    if (formats[i] == r.getBarcodeFormat()) return symbologyIds[i];
                return 0;
            default: return 0;
        }
    }

    public static byte[] CRD_GetMulti2(int selector, int size, int index)
    {
        byte[] out = new byte[Math.max(size, 0)];
        synchronized (results)
        {
            if (selector == 404 && index >= 0 && index < results.size())
            {
                byte[] text = results.get(index).getText().getBytes(Charset.forName("UTF-8"));
                System.arraycopy(text, 0, out, 0, Math.min(text.length, out.length));
            }
        }
        return out;
    }

    private static int value(int selector)
    {
        Integer v = ints.get(selector);
        return v == null ? 0 : v;
    }
}
