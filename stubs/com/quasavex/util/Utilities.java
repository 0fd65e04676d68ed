package com.quasavex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.WindowManager;

import com.quasavex.camera.CameraSource;
import com.quasavex.camera.Resolution;
import com.quasavex.decoder.SharedDecoder;
import com.quasavex.license.LicenseStatus;
import com.quasavex.symbology.BarcodeType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Stand-in for com.quasavex.util.Utilities of the Cortex decoder SDK (not served): its helpers.
// Symbology ids are those of the stand-in NativeLib: a result's id is the native property that
// enables its symbology (NativeLib.symbologyIds).
public class Utilities
{
    public static int imageCounter = 0;

    public static ByteBuffer toByteBuffer(String s)
    {
        byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length + 1);
        buffer.put(bytes);
        buffer.put((byte) 0);
        buffer.rewind();
        return buffer;
    }

    public static BarcodeType toBarcodeType(int id)
    {
        for (int i = 0; i < com.quasavex.NativeLib.symbologyIds.length; i++)
            if (com.quasavex.NativeLib.symbologyIds[i] == id) return com.quasavex.NativeLib.symbologyTypes[i];
        return BarcodeType.SymbologyType_Undefined;
    }

    /**
     * In this stub the alternative mapping is the same as toBarcodeType.
     */
    public static BarcodeType toAltBarcodeType(int id)
    {
        return toBarcodeType(id);
    }

    public static String bytesToString(byte[] bytes, String charset)
    {
        if (bytes == null) return "";
        return new String(bytes, Charset.forName(charset));
    }

    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3)
    {
        return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | (b3 & 0xFF);
    }

    public static Collection<SharedDecoder.PerformanceType> performanceTypes(int bits)
    {
        List<SharedDecoder.PerformanceType> types = new ArrayList<>();
        SharedDecoder.PerformanceType[] all = SharedDecoder.PerformanceType.values();
        for (int i = 1; i < all.length; i++)
            if ((bits & (1 << (i - 1))) != 0) types.add(all[i]);
        return types;
    }

    /**
     * In this stub context and fromSettings are ignored. Bit i of bits selects
     * NativeLib.symbologyTypes[i], so bits 5 (binary 101) gives QR and Aztec.
     */
    public static Collection<BarcodeType> decoderBarcodeTypes(Context context, int bits, boolean fromSettings)
    {
        List<BarcodeType> types = new ArrayList<>();
        for (int i = 0; i < com.quasavex.NativeLib.symbologyIds.length && i < 32; i++)
            if ((bits & (1 << i)) != 0) types.add(com.quasavex.NativeLib.symbologyTypes[i]);
        return types;
    }

    /**
     * In this stub this is always an empty list, whatever bits are given.
     */
    public static Collection<BarcodeType> optionBarcodeTypes(Context context, int bits, boolean fromSettings)
    {
        return new ArrayList<>();
    }

    /** A configuration barcode holds "key value" pairs separated by spaces; each goes to the settings store. */
    public static void applyConfigBarcode(Context context, String text)
    {
        String[] parts = text.trim().split(" +");
        for (int i = 0; i + 1 < parts.length; i += 2)
            Settings.putString(context, parts[i], parts[i + 1]);
    }

    /** The licence of a licence barcode is the quoted text after CDSDKLIC. */
    public static String licenseKeyFromBarcode(Context context, String text)
    {
        int start = text.indexOf("CDSDKLIC\"") + 9;
        int end = text.indexOf('"', start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    public static String barcodeTypeName(BarcodeType type)
    {
        return type == null ? "" : type.name();
    }

    public static String versionString(byte[] bytes)
    {
        return bytesToString(bytes, "UTF-8").trim();
    }

    public static byte[] charsToBytes(char[] chars)
    {
        return new String(chars).getBytes(Charset.forName("UTF-8"));
    }

    public static String licenseFilePath()
    {
        return new File(Environment.getExternalStorageDirectory(), "CortexDecoder.lic").getPath();
    }

    public static boolean hasLicenseFile()
    {
        return new File(licenseFilePath()).exists();
    }

    public static void licenseActivated()
    {
        new File(licenseFilePath()).delete();
    }

    /** Native licence status: 0 (licensed) and 2 (evaluation) are usable, as SharedDecoder counts them. */
    public static LicenseStatus licenseStatus(int code)
    {
        if (code == 0) return LicenseStatus.LicenseStatus_LicenseValid;
        return LicenseStatus.LicenseStatus_LicenseInvalid;
    }

    public static void saveBitmap(Context context, String name, Bitmap bitmap)
    {
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), name + ".png")))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception ex)
        {
        }
    }

    public static Dimensions resolutionSize(Resolution res)
    {
        switch (res)
        {
            case Resolution_640x480: return new Dimensions(640, 480);
            case Resolution_1920x1080: return new Dimensions(1920, 1080);
            case Resolution_3840x2160: return new Dimensions(3840, 2160);
            default: return new Dimensions(1280, 720);
        }
    }

    public static int displayRotation(Context context)
    {
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /** The size as the display sees it: width and height swap when the camera is turned a quarter. */
    public static Dimensions orientedSize(Dimensions size, CameraSource source)
    {
        if (source.getDisplayOrientation() % 180 == 90) return new Dimensions(size.height, size.width);
        return new Dimensions(size.width, size.height);
    }

    public static Rect orientedRect(Rect rect, CameraSource source)
    {
        if (source.getDisplayOrientation() % 180 == 90) return new Rect(rect.top, rect.left, rect.bottom, rect.right);
        return new Rect(rect);
    }

    /** The supported preview size closest in area to the wanted one. */
    public static Dimensions bestPreviewSize(Camera camera, int width, int height)
    {
        Dimensions best = new Dimensions(width, height);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : camera.getParameters().getSupportedPreviewSizes())
        {
            long diff = Math.abs((long) s.width * s.height - (long) width * height);
            if (diff < bestDiff) { bestDiff = diff; best = new Dimensions(s.width, s.height); }
        }
        return best;
    }
}
