/*
 * Wraps a native barcode decoder in a singleton that decodes grey frames taken from the device
 * camera or, in "nocamera" mode, from byte arrays passed in by the caller. Camera2Source or
 * Camera1Source copies the luminance plane of each preview frame into a direct buffer and posts
 * decodeFrame to a decoder HandlerThread. decodeFrame pushes the frame and the settings into
 * native handle 1 through numbered selectors, runs the decode and passes positive result counts to
 * processDecodeResults, which reports through DecodeCallback. The decodingEnabled and
 * frameRequested flags normally let a new frame be copied only after decodeFrame has finished with
 * the last one. Callers go createInstance, setCallback, startDecoding, stopDecoding,
 * closeSharedObject; after that, checkOpen throws.
 */
package com.quasavex.decoder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.quasavex.NativeLib;
import com.quasavex.camera.CameraFacing;
import com.quasavex.camera.CameraSource;
import com.quasavex.camera.FocusMode;
import com.quasavex.camera.Resolution;
import com.quasavex.device.DeviceChecks;
import com.quasavex.license.LicenseStatus;
import com.quasavex.license.StatusListener;
import com.quasavex.log.Logger;
import com.quasavex.symbology.BarcodeType;
import com.quasavex.util.Beeper;
import com.quasavex.util.DecodeResult2;
import com.quasavex.util.Dimensions;
import com.quasavex.util.EccInfo;
import com.quasavex.util.Settings;
import com.quasavex.util.Utilities;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds one instance in the static instance field; the Camera2Source and Camera1Source inner
 * classes read and write this object's fields directly, so camera state, decode flags and settings
 * are shared between the outer object and whichever source is active.
 */
public class SharedDecoder
{
    /**
     * Numeric parsing-mode codes: setDataParsing writes them to the
     * "cdsdk_format_output_option_validation" setting and to native selector 811, and
     * getParsingOption maps a stored code back to a DataParsingType, with any code not listed here
     * falling back to disabled.
     */
    private static final int option_Disabled = 0;
    private static final int option_DLParsing = 1;
    private static final int option_JSON_DL_Parsing = 2;
    private static final int option_StrMatchReplace = 4;
    private static final int option_GS1Parsing = 5;
    private static final int option_UDIParsing = 6;
    private static final int option_ISOParsing = 7;

    /**
     * Static so it outlives a closed instance; setEdkLicenseKey fills it and loadEdkLibrary sends
     * it to native selector 36, with a fixed placeholder string used when it is still null.
     */
    private static String edkLicenseKey;
    /**
     * Set by activateLicense on the EDK path just before loadEdkLibrary reads it and sends it to
     * native selector 37.
     */
    private static String licenseString;
    /**
     * Created lazily by getNativeLib; every native call in this class goes through that accessor
     * so the object exists before the first call.
     */
    private static NativeLib nativeLib;
    /**
     * Final and set to EDK, so every branch in this class that compares licenseType resolves the
     * same way on each run; the other branches stay reachable only by changing this constant.
     */
    private static final LicenseType licenseType = LicenseType.CD_License_EDK;
    /**
     * Set by createInstance and cleared by closeSharedObject; checkOpen, decodeFrame, decodeBuffer
     * and decodeBytes treat null as "closed" and stop there.
     */
    private static SharedDecoder instance = null;
    /**
     * Counts successful decodes across instances; decodeFrame and decodeBuffer increment it and
     * stopDecodeCountTimer resets it to 0.
     */
    private static int decodeCount = 0;
    /**
     * License flag for the license types that are not kept in the "LICENSED" preference;
     * isLicensed returns it directly for those types.
     */
    private static boolean licensed = false;

    /**
     * Together with previewHeight, holds the size last chosen by configurePreviewSize or
     * Camera1Source.setDecoderResolution, falling back to the requested decoder size when no
     * camera size matched.
     */
    private int previewWidth;
    /**
     * Set and cleared by Camera1Preview's surface callbacks; Camera1Source.startCameraPreview
     * attaches the holder and starts the preview only while this is true.
     */
    private boolean surfaceReady;
    /**
     * Assigned in the Camera1Preview constructor; Camera1Source hands it to
     * Camera.setPreviewDisplay once the surface exists.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Started in the constructor; camera open and release work, Camera2 capture callbacks and
     * delayed autofocus all run on its handler, so it must stay alive until closeSharedObject
     * finishes.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * Created lazily by startDecodeThread when decoding starts; each copied frame is posted here
     * so the native decode runs off the camera thread.
     */
    private Handler decoderHandler;
    private HandlerThread decoderThread;
    /**
     * Direct buffer filled by decodeBytes; it is replaced on each call and dropped by
     * closeSharedObject.
     */
    private ByteBuffer frameBuffer;
    /**
     * Size of the frames actually delivered for decoding: the ImageReader size for Camera2 or the
     * preview size set on the Camera1 parameters.
     */
    private Dimensions previewSize;
    /**
     * Reused between bitmap builds and reallocated only when the pixel count changes, e.g. it
     * stays at 921600 entries while frames remain 1280 x 720.
     */
    private int[] pixelBuffer; // used by captureBitmap
    /**
     * Last status returned by the native decode; runSelfTest reads it after decoding the 10 x 10
     * test frame.
     */
    private int lastStatus;
    /**
     * Receives decoded results; callers read it into a local before use, and closeSharedObject
     * sets it to null.
     */
    private DecodeCallback resultCallback;
    private StatusListener statusListener;
    private Handler decodeCountHandler;
    /**
     * Mirrors Camera1Source.activeCamera: set when a Camera1 device opens and cleared when it is
     * released.
     */
    private Camera camera;
    /**
     * Copy of the Camera2 stream configuration taken in openCamera and cleared in
     * releaseCameraSynchronous.
     */
    private StreamConfigurationMap streamConfigMap;
    private int previewHeight;
    /**
     * Counts successful camera-mode decodes for logging; unlike decodeCount it is never reset
     * here.
     */
    private int executionCount = 0;
    /**
     * Character set used to turn the native result bytes into strings for callbacks and logs.
     */
    private String charset = "UTF-8";
    /**
     * Number of decode workers handed to initMulti and decodeMulti; setDecodeThreads keeps it
     * between 1 and 20, and it also scales the decode timeout.
     */
    private int decodeThreads = 1;
    private boolean tryHarder = false;
    /**
     * When true, decodeFrame sets native selector 268 to 1 and processDecodeResults collects
     * error-correction data into EccInfo and reports it through onEccInfo.
     */
    private boolean reportCodewords = false;
    /**
     * Updated by setDefaultRegionOfInterest from the Camera2 preview layout; created on first use
     * and then edited in place.
     */
    private Rect regionOfInterest = null;
    /**
     * Chooses how Camera2 sets exposure once the session is configured: a fixed exposure time when
     * true, exposure compensation when false; Camera1 applies compensation only when it is false.
     */
    private boolean useFixedExposure = false;
    private boolean beepOnScan = true;
    /**
     * Resolutions 1920 x 1080 and 3840 x 2160 get the longer 100-per-thread decode timeout in
     * decodeFrame; every other value gets 50 per thread.
     */
    private Resolution decoderResolution = Resolution.Resolution_1280x720;
    /**
     * previewRequested records that a preview is wanted even when it cannot start yet, so surface
     * and camera-open callbacks can start it later through startPreviewIfRequested; previewStarted
     * records that it is actually running.
     */
    private boolean previewRequested = false;
    private boolean previewStarted = false;
    /**
     * Sent to native selector 313 as timeMultiplier * 100 (10 gives 1000), and image capture only
     * happens while it is at least 2.
     */
    private int timeMultiplier = 10;
    // opened once the camera has been released
    private ConditionVariable cameraClosed = new ConditionVariable(true);
    // closed while a frame is being decoded
    private ConditionVariable decoderIdle = new ConditionVariable(true);
    /**
     * Passed as the synchronous flag to stopCameraPreview and releaseCamera; with the value false
     * those steps run on the camera thread instead of the calling thread.
     */
    private boolean keepCameraOpen = false;
    /**
     * 1 means the next preview frame should be copied and decoded; the camera sources set it to 0
     * when they post a frame, and decodeFrame sets it back to 1 when done, so the shared frame
     * buffer is not overwritten during a decode.
     */
    private int frameRequested = 1;
    /**
     * When true, autofocus is triggered again after each focus result (Camera1, after
     * autoFocusDelay) or on each requested frame (Camera1), and Camera2 switches to AF_MODE_AUTO
     * with repeated triggers.
     */
    private boolean repeatAutoFocus = false;
    /**
     * When true, the camera sources trigger autofocus on each requested frame once
     * framesSinceAutoFocus reaches 20; a successful decode resets that count to 0, so focus is
     * retried only while nothing decodes.
     */
    private boolean autoRefocus = false;
    /**
     * Delay in milliseconds before a repeated autofocus trigger is posted to the camera thread.
     */
    private int autoFocusDelay = 500;
    /**
     * true makes decodeFrame call decodeMulti(decodeThreads); false calls decodeMulti(0);
     * setFastDecode forces false while multi-code mode is on.
     */
    private boolean fastDecode = true;
    /**
     * Camera2 guard: autoFocusRunnable sends a new trigger only while this is false, and
     * handleAfState clears it when the AF state settles.
     */
    private boolean autoFocusBusy = false;
    /**
     * Distance in inches used for fixed focus; Camera2 converts it to diopters, e.g. 10 inches
     * gives about 3.94 diopters.
     */
    private float focusDistance = 10.0F; // in inches
    /**
     * Exposure time handed to SENSOR_EXPOSURE_TIME, which Camera2 reads in nanoseconds; clamped to
     * the sensor range in onConfigured.
     */
    private Long fixedExposureTime = 0L;
    /**
     * Exposure compensation in device steps, loaded from the "custom_exposure_comp_val" preference
     * and clamped to the camera's range before use.
     */
    private int exposureCompensation = 0;
    private boolean zoomEnabled = false;
    /**
     * Camera2 treats this as a divisor of the sensor size (2.0 crops to half width and height),
     * while Camera1 truncates it to an integer zoom index.
     */
    private float zoomLevel = 0.0F;
    private boolean whiteBalanceLocked = false;
    /**
     * Mode name applied when white balance is locked; Camera2 expects CONTROL_AWB_MODE_* names,
     * while Camera1 passes the string straight to Camera.Parameters.setWhiteBalance.
     */
    private String whiteBalanceMode = "auto";
    private boolean dedupeEnabled = false;
    /**
     * Keys are barcode text followed by the type name; entries stay until dedupe is turned off,
     * which clears the set. 2000 is only the initial capacity.
     */
    private HashSet<String> recentScans = new HashSet<>(2000);
    /**
     * Frames requested since the last successful decode; the autofocus retry in both camera
     * sources fires once this reaches 20.
     */
    private int framesSinceAutoFocus = 0;
    /**
     * Status returned by the native license call; 0 and 2 are treated as valid, 2 alone makes
     * isDecoderReady true, and closeSharedObject sets it to -1.
     */
    private int licenseStatus = 0;
    /**
     * 100-byte frame used by runSelfTest as a 10 x 10 image with row stride 1.
     */
    private ByteBuffer selfTestBuffer = ByteBuffer.allocateDirect(100);
    /**
     * Master switch for frame handling: the camera sources drop frames while it is false, and
     * decodeFrame checks it both before and after the native call.
     */
    private boolean decodingEnabled = false;
    /**
     * When on, processDecodeResults collects distinct strings until multiCodeCount are gathered
     * and then reports them together through onMultiDecoded.
     */
    private boolean multiCodeMode = false;
    private List<BarcodeType> multiCodeResults = new ArrayList<>();
    /**
     * Ordered set of distinct strings collected in multi-code mode; its add result doubles as the
     * duplicate test, so a repeated string does not advance progress.
     */
    private LinkedHashSet<String> multiCodeStrings = new LinkedHashSet<>();
    /**
     * Target number of distinct codes in multi-code mode; setDecodeThreads copies decodeThreads
     * into it while multi-code mode is on.
     */
    private int multiCodeCount = 0;
    /**
     * Codeword arrays from the latest single-code camera result; cleared at the start of each
     * result batch and on close.
     */
    private List<int[]> lastCodewords = new ArrayList<>();
    /**
     * Code sent to native selector 311 on each decode; setSecurityLevel and getSecurityLevel map
     * it to and from SecurityLevel.
     */
    private int securityLevelCode = 0;
    /**
     * Set when a license barcode is scanned; activateLicense then restarts decoding and clears it.
     */
    private boolean pendingLicenseUpdate = false;
    /**
     * These seven direct buffers each hold one parsing or formatting string of at most 500 bytes,
     * since put throws BufferOverflowException beyond capacity; releaseBuffers sets them to null
     * on close.
     */
    private ByteBuffer strMatchBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer dlParsingBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer gs1Buffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer isoBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer udiBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer jsonDlBuffer = ByteBuffer.allocateDirect(500);
    private ByteBuffer formatBuffer = ByteBuffer.allocateDirect(500);
    /**
     * Region of interest sent to native selectors 306 to 309 on each decode, but only while
     * roiEnabled is true; closeSharedObject resets all of them.
     */
    private int roiTop = 0;
    private int roiLeft = 0;
    private int roiHeight = 0;
    private int roiWidth = 0;
    private boolean roiEnabled = false;
    private boolean roiRelative = false;
    /**
     * "camera1", "camera2" or "nocamera"; the constructor replaces any other value with the back
     * end it actually picked, and isNoCameraMode compares case-insensitively.
     */
    private String cameraMode = "";
    /**
     * Main-looper handler used to notify listeners and request layouts from background threads.
     */
    private Handler mainHandler;
    private Context context;
    /**
     * Default shared preferences holding "LICENSED", "Result" and the custom exposure values; the
     * editor is created once and reused by the license tasks, which commit it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private boolean vibrateOnScan;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private Beeper beeper;
    private Vibrator vibrator;
    /**
     * Remembered so it can be applied when a preview starts; setTorch only reaches the camera
     * directly while a preview is running.
     */
    private boolean torchOn;
    /**
     * Facing used by both camera sources when choosing which device to open; defaults to the back
     * camera.
     */
    private CameraFacing cameraFacing;
    private FocusMode focusMode;
    /**
     * When true (with timeMultiplier at least 2), decodeFrame keeps a bitmap of each frame, and a
     * successful result stops decoding and saves the annotated image.
     */
    private boolean imageCaptureEnabled;
    private Bitmap capturedBitmap;
    /**
     * Duration of the last camera decode in milliseconds, drawn onto the annotated bitmap.
     */
    private long decodeMillis;
    /**
     * Active back end; null in "nocamera" mode, so the methods that delegate to it must only be
     * called in camera mode.
     */
    private CameraSource cameraSource;
    /**
     * Separate thread for writing captured bitmaps so file output does not block the decoder or
     * camera threads.
     */
    private HandlerThread saveThread;
    private Handler saveHandler;

    /**
     * Order matters here: the mode is recorded first, the camera thread starts before anything can
     * post to it, and preferences are loaded before any license check because isLicensed may read
     * "LICENSED". mode must not be null, since switching on a null String throws
     * NullPointerException.
     */
    private SharedDecoder(Context context, String mode)
    {
        // A null context is only logged with a stack trace; construction continues with the calls
        // below.
        if (context == null)
        {
            Log.e("CDL", "Context must not be null:", new Throwable());
        }
        setCameraMode(mode);
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        startCameraThread();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        preferencesEditor = preferences.edit();
        // Puts the self-test buffer's position at 0 so runSelfTest hands the native side the
        // buffer from its start.
        selfTestBuffer.rewind();

        lastCodewords.clear();
        vibrateOnScan = false; // no vibration by default

        // The window manager is kept for the lifetime of the object and cleared in
        // closeSharedObject.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Native initialisation depends on the license type; with the EDK constant the initEdk
        // branch is the one taken.
        if (licenseType == LicenseType.CD_License_Gemalto
                || licenseType == LicenseType.CD_License_Gemalto_UnEnv) getNativeLib().initGemalto();
        else if (licenseType == LicenseType.CD_License_EDK) getNativeLib().initEdk();

        if (beeper == null) beeper = new Beeper(this.context);
        if (vibrator == null) vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

        // Chooses the license loading path; each path except the EDK one also loads the license
        // status, while EDK only creates the handle here and waits for activateLicense to call
        // loadEdkLibrary.
        if (isLicensed() && licenseType == LicenseType.CD_License_Gemalto) loadGemaltoLibrary();
        else if (licenseType == LicenseType.CD_License_Expiration) loadExpirationLibrary();
        else if (licenseType == LicenseType.CD_License_EDK)
        {
            // Creates the native handle and writes the fixed license values; no license key is
            // applied yet.
            initNativeHandle();
            applyLicenseCodes();
        } else if (licenseType == LicenseType.CD_License_Gemalto_UnEnv)
        {
            initNativeHandle();
            applyLicenseCodes();
            if (isLicensed()) loadGemaltoUnEnvLibrary();
        }

        // Camera state and the bitmap-saving thread exist only outside "nocamera" mode; in that
        // mode cameraSource, saveThread and saveHandler stay null.
        if (!isNoCameraMode())
        {
            torchOn = false;
            cameraFacing = CameraFacing.BackFacing;
            focusMode = FocusMode.Focus_Auto;
            imageCaptureEnabled = false;
            capturedBitmap = null;
            decodeMillis = 0L;

            // An explicit "camera2" or "camera1" forces that back end; any other string lets the
            // device checks below decide.
            switch (mode)
            {
                case "camera2":
                    cameraSource = new Camera2Source(true);
                    break;

                case "camera1":
                    cameraSource = new Camera1Source();
                    break;

                default:
                    // Camera2 is chosen only when the API level is at least 21, some camera
                    // reports focus-distance support, and none of the three DeviceChecks
                    // exclusions apply; otherwise Camera1 is used.
                    if (isCamera2Supported()
                            && !DeviceChecks.prefersCamera1()
                            && !DeviceChecks.isSamsungGalaxy()
                            && !DeviceChecks.hasCamera2Issues())
                    {
                        cameraSource = new Camera2Source(true);
                        // Records the resolved back end so getCameraMode reports "camera2" or
                        // "camera1" rather than the string that was passed in.
                        setCameraMode("camera2");
                    } else
                    {
                        cameraSource = new Camera1Source();
                        setCameraMode("camera1");
                    }
                    break;
            }

            // A dedicated looper for captureCurrentImage, which posts saveBitmap here;
            // closeSharedObject quits it.
            saveThread = new HandlerThread("SaveBitmap");
            saveThread.start();
            saveHandler = new Handler(saveThread.getLooper());
        }
    }

    /**
     * Builds the grey frame bitmap with the region-of-interest box but without text, because
     * buildDecodedBitmap only draws text when both strings are non-null.
     */
    private Bitmap captureBitmap(ByteBuffer rawBytes, int width, int height, long decodeTime)
    {
        return buildDecodedBitmap(rawBytes, width, height, decodeTime, null, null);
    }

    /**
     * Restores data formatting from settings: enable flag 1 loads the stored string, anything else
     * disables it; setDataFormatting writes both settings back either way.
     */
    private void loadFormatOption()
    {
        if (Settings.getInt(context, "CDSDK_PERF_DataFormatting_Enable", 0) == 1)
        {
            setDataFormatting(Settings.getString(context, "CDSDK_PERF_DataFormatting_String", ""));
        } else
        {
            setDataFormatting("");
        }
    }

    /**
     * Turns a luminance buffer into an ARGB bitmap, draws the native region of interest in red
     * and, when both strings are given, a text block with the result. rawBytes must hold at least
     * width * height bytes from position 0, or get throws BufferUnderflowException.
     */
    private Bitmap buildDecodedBitmap(ByteBuffer rawBytes, int width, int height, long decodeTime,
            String barcodeString, String symbologyType)
    {
        Logger.debug("CDL", "CAB - width=" + width + " height=" + height);
        long start = System.currentTimeMillis();

        // Resets the position so the first pixel read is byte 0, whatever the buffer was last used
        // for.
        rawBytes.rewind();

        int pixels = width * height;
        // Reuses the int array when the pixel count is unchanged, avoiding an allocation for every
        // frame.
        if ((pixelBuffer == null) || (pixelBuffer.length != pixels))
        {
            pixelBuffer = new int[pixels];
        }

        // Expand each 8-bit luminance value into an opaque grey ARGB pixel
        for (int i = 0; i < pixels; i++)
        {
            int grey = rawBytes.get() & 0xFF;
            // Copies the grey value into red, green and blue with full alpha, e.g. 0x80 becomes
            // 0xFF808080.
            pixelBuffer[i] = grey | (grey << 16 | 0xFF000000 | grey << 8);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixelBuffer, 0, width, 0, 0, width, height);

        // Draw the region of interest as a red box
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // The box reflects what the native side currently holds in selectors 306 to 309, not the
        // fields of this object; a zero width or height skips the box.
        Rect roi = getRoiRect();
        if (roi != null && roi.height() != 0 && roi.width() != 0)
        {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width is 1% of the image height, e.g. 7.2 pixels for 720; the rectangle is
            // inset by half that so the whole stroke stays inside the region.
            float strokeWidth = (float) (height * 0.01);
            paint.setStrokeWidth(strokeWidth);

            Logger.debug("CDL", "CAB - ROI " + roi);
            float halfStroke = strokeWidth / 2.0F;
            canvas.drawRect(roi.left + halfStroke,
                    roi.top + halfStroke,
                    roi.right - halfStroke,
                    roi.bottom - halfStroke,
                    paint);
        }

        long finish;
        // Text is drawn only for an annotated result bitmap; the plain capture before decoding
        // passes null strings and skips it.
        if (barcodeString != null && symbologyType != null)
        {
            Canvas canvas1 = new Canvas(bitmap);
            Paint paint1 = new Paint();

            paint1.setColor(Color.BLUE);
            paint1.setAlpha(128);
            paint1.setStyle(Paint.Style.FILL);
            int x = width / 2;

            String text = "Barcode: " + barcodeString;
            String symbology = "Symbology: " + symbologyType;
            String decodeTimeText = "DecodeTime: " + decodeTime + "ms";

            // Shrink the text until it fits the bitmap width
            int textSize = (int) (height * 0.1);
            // The loop starts at 10% of the height (72 for 720) and shrinks by one until the wider
            // of the barcode and symbology lines fits the width; the decode-time line is not
            // measured. When it exits, textSize is one below the size the paint holds.
            float textWidth;
            do
            {
                paint1.setTextSize(textSize);
                textWidth = Math.max(paint1.measureText(text), paint1.measureText(symbology));
                textSize--;
            } while (textWidth > width);

            paint1.setColor(Color.WHITE);
            // Left edge that centres the widest measured line; all three lines share it.
            float textX = x - textWidth / 2.0F;
            // The block starts four text heights above the bottom and the lines sit at 1.2, 2.4
            // and 3.6 heights below that; e.g. height 720 and textSize 71 give textY 436 and
            // baselines near 521, 606 and 691.
            float textY = height - textSize * 4;
            canvas1.drawText(text, textX, textY + textSize * 1.2F, paint1);
            canvas1.drawText(symbology, textX, textY + textSize * 2.4F, paint1);
            canvas1.drawText(decodeTimeText, textX, textY + textSize * 3.6F, paint1);

            finish = System.currentTimeMillis();
        } else
        {
            new Paint().setColor(Color.WHITE);
            finish = System.currentTimeMillis();
        }
        Logger.verbose("CDL", "Bitmap paint time " + (finish - start) + " ms");
        return bitmap;
    }

    /**
     * Restores the stored parsing mode and its string; DL and JSON DL parsing share one string
     * key, and the disabled case returns early because it has no string to load.
     */
    private void loadParsingOption()
    {
        switch (getParsingOption(Settings.getInt(context, "cdsdk_format_output_option_validation", 0)))
        {
            case CD_DataParsing_Disabled:
                setDataParsing(DataParsingType.CD_DataParsing_Disabled, "");
                return;
            case CD_DataParsing_DLParsing:
                setDataParsing(DataParsingType.CD_DataParsing_DLParsing,
                        Settings.getString(context, "CDSDK_PERF_DataParsing_DLParsing_String", ""));
                break;
            case CD_DataParsing_JSONDLParsing:
                setDataParsing(DataParsingType.CD_DataParsing_JSONDLParsing,
                        Settings.getString(context, "CDSDK_PERF_DataParsing_DLParsing_String", ""));
                break;
            case CD_DataParsing_StrMatchReplace:
                setDataParsing(DataParsingType.CD_DataParsing_StrMatchReplace,
                        Settings.getString(context, "CDSDK_PERF_StrMatchReplace_String", ""));
                break;
            case CD_DataParsing_GS1Parsing:
                setDataParsing(DataParsingType.CD_DataParsing_GS1Parsing,
                        Settings.getString(context, "CDSDK_PERF_GS1Parsing_String", ""));
                break;
            case CD_DataParsing_UDIParsing:
                setDataParsing(DataParsingType.CD_DataParsing_UDIParsing,
                        Settings.getString(context, "CDSDK_PERF_UDIParsing_String", ""));
                break;
            case CD_DataParsing_ISOParsing:
                setDataParsing(DataParsingType.CD_DataParsing_ISOParsing,
                        Settings.getString(context, "CDSDK_PERF_ISOParsing_String", ""));
                break;
            default:
                break;
        }
    }

    /**
     * Sends the key and license to native selectors 36 and 37, with fixed placeholders for null
     * values, and keeps the return of the second call as the license status. The library is
     * configured only for status 0 or 2, and the status is returned for activateLicense to report.
     */
    private int loadEdkLibrary()
    {
        Log.d("CDL", "In loadEDKCRD..........................");
        String publicKey = edkLicenseKey;
        setNativeBuffer(36, Utilities.toByteBuffer(publicKey == null ? "ReplaceExpirationLib" : publicKey));
        String license = licenseString;
        setLicenseStatus(setNativeBuffer(37, Utilities.toByteBuffer(license == null ? "NoString" : license)));

        // Configure the library only when the license status is valid
        if (getLicenseStatus() == 0 || getLicenseStatus() == 2)
        {
            configureLibrary();
        }
        return getLicenseStatus();
    }

    /**
     * Destroys native handle 1, the only handle this class uses.
     */
    private static int destroyNativeHandle()
    {
        return getNativeLib().CRD_Destroy(1);
    }

    /**
     * Reads each result of a buffer decode back from the native side and returns it as a
     * DecodeResult2, but only when exactly one result was found; for two or more results it
     * returns null after logging them.
     */
    private DecodeResult2 buildDecodeResult(int count)
    {
        BarcodeType symbologyType = Utilities.toAltBarcodeType(0);
        String[] data = new String[count];
        BarcodeType[] types = new BarcodeType[count];

        String barcodeString = "";
        byte[] sBytes = null;
        boolean altId = false;

        for (int index = 0; index < count; index++)
        {
            // Selector 403 gives the byte length that is then used to read the result bytes from
            // selector 404.
            int barcodeLen = getMultiInt(403, index);
            Logger.verbose("CDL", "Barcode result length " + barcodeLen);

            sBytes = getMultiBytes(404, barcodeLen, index);
            barcodeString = Utilities.bytesToString(sBytes, charset);
            data[index] = barcodeString;

            // A zero from selector 402 makes the code read selector 412 instead and map it with
            // the alternate table; in "nocamera" mode the alternate flag resets after each result,
            // so the next result starts with the primary id again.
            int symId = getMultiInt(402, index);
            if (symId == 0)
            {
                symId = getMultiInt(412, index);
                altId = true;
            }

            if (!altId)
            {
                symbologyType = Utilities.toBarcodeType(symId);
            } else
            {
                symbologyType = Utilities.toAltBarcodeType(symId);
                if (isNoCameraMode()) altId = false;
            }

            Logger.debug("CDL", "Calling receivedDecodedData(" + barcodeString + ", " + symbologyType + ")");
            types[index] = symbologyType;
        }

        // Only a single result gives feedback and a return value; the vibrate and beep helpers
        // check their flags again.
        if (count == 1)
        {
            if (vibrateOnScan)
            {
                vibrateIfEnabled();
            }
            if (beepOnScan)
            {
                beepIfEnabled();
            }

            return new DecodeResult2(sBytes, barcodeString, getBarcodeTypeName(symbologyType));
        }

        return null;
    }

    /**
     * Creates the handle, reads native selector 9 and writes that same value back (XOR with 0
     * leaves it unchanged), taking the return as the license status. Status 0 or 2 marks the
     * object licensed, sets selector 31 to 0 and configures the library.
     */
    private void loadExpirationLibrary()
    {
        Log.d("CDL", "In loadExpirationCRD..........................");
        initNativeHandle();
        applyLicenseCodes();
        setLicenseStatus(setNativeInt(9, getNativeInt(9, 0) ^ 0));

        if (getLicenseStatus() != 0 && getLicenseStatus() != 2)
        {
            licensed = false;
        } else
        {
            licensed = true;
            setNativeInt(31, 0);
            configureLibrary();
        }
    }

    /**
     * Creates the handle and takes the license status from setting native selector 38, then
     * configures the library whatever that status is.
     */
    private void loadGemaltoLibrary()
    {
        Log.d("CDL", "In loadGemaltoCRD..........................");
        initNativeHandle();
        applyLicenseCodes();
        setLicenseStatus(setNativeInt(38, 0));
        configureLibrary();
    }

    /**
     * Decodes a caller-supplied buffer and returns the single result or null. The native decode
     * only runs in "nocamera" mode; otherwise status stays -100, which is neither a success nor a
     * logged error, so null comes back.
     */
    private DecodeResult2 decodeBuffer(ByteBuffer rawBytes, int frameWidth, int frameHeight, int rowStride,
            long startTime)
    {
        if (instance != null && rawBytes != null)
        {
            setNativeBuffer(0, rawBytes);
            setNativeInt(1, frameWidth);
            setNativeInt(2, frameHeight);
            setNativeInt(3, rowStride);
            int status = -100;
            setNativeBool(372, tryHarder);
            setNativeInt(311, securityLevelCode);

            if (isNoCameraMode())
            {
                // The timeout grows with the worker count, e.g. 4 threads give 400.
                if (decodeThreads == 0) setDecodeTimeout(100);
                else setDecodeTimeout(decodeThreads * 100);

                // decoderIdle stays closed for the length of the native call so closeSharedObject
                // can wait for it before tearing down.
                decoderIdle.close();
                initMulti(decodeThreads);
                status = decodeMulti(decodeThreads);
                decoderIdle.open();
            }

            lastStatus = status;
            Logger.verbose("CDL", "Decode time " + (System.currentTimeMillis() - startTime) + " ms");
            Logger.verbose("CDL", "Decode successful status code " + status);

            // Statuses 1 to 899 are result counts; 900 to 906 and 999 are the logged failure codes
            // below, and 0 means the search finished without a result.
            if (status > 0 && status < 900)
            {
                Logger.verbose("CDL", "Decode successful");
                decodeCount++;
                DecodeResult2 result = buildDecodeResult(status);
                // A count above one yields null from buildDecodeResult, so multi-result buffer
                // decodes return null here as well.
                if (result == null) return null;
                return result;
            }

            if (status == 999) Logger.verbose("CDL", "DECODE_QUIT");
            else if (status == 900) Log.e("CDL", "ERR_INVALID_HANDLE");
            else if (status == 901) Log.e("CDL", "ERR_INSUFFICIENT_MEMORY");
            else if (status == 902) Log.e("CDL", "ERR_INVALID_PROPERTY");
            else if (status == 903) Log.e("CDL", "ERR_INVALID_VALUE");
            else if (status == 904) Log.e("CDL", "ERR_RESERVED_1");
            else if (status == 905) Log.e("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
            else if (status == 906) Log.e("CDL", "ERR_MULTICODE_UNSUPPORTED");
            else if (status == 0) Logger.verbose("CDL", "SEARCH_COMPLETED");
        }
        return null;
    }

    /**
     * Converts the native performance bit set into PerformanceType values through Utilities.
     */
    private HashSet<PerformanceType> toPerformanceSet(int bitSet)
    {
        return new HashSet<>(Utilities.performanceTypes(bitSet));
    }

    /**
     * Guard used by public methods after closeSharedObject, which clears instance; it both logs
     * and throws so the misuse shows in the log even if the exception is caught.
     */
    private void checkOpen()
    {
        if (instance == null)
        {
            Log.e("CDL", "Shared object has already been closed!");
            throw new IllegalStateException("Shared object has already been closed!");
        }
    }

    /**
     * Produces the name stored under "CDSDK_PERF_DPM"; parseDpmMode reads the same names back, and
     * any mode not listed maps to the disabled name.
     */
    private String dpmModeName(DpmMode mode)
    {
        switch (mode)
        {
            case CD_DPM_DarkOnLight:
                return "CD_DPM_DarkOnLight";
            case CD_DPM_LightOnDark:
                return "CD_DPM_LightOnDark";
            case CD_DPM_LaserChemEtch:
                return "CD_DPM_LaserChemEtch";
            default:
                return "CD_DPM_Disabled";
        }
    }

    /**
     * Union of the types enabled by the decoder bitmask and by the decoder-option bitmask;
     * fromSettings is passed through to Utilities.
     */
    private HashSet<BarcodeType> getBarcodeTypes(int decoders, int decoderOptions, boolean fromSettings)
    {
        HashSet<BarcodeType> bcTypes = new HashSet<>();
        bcTypes.addAll(Utilities.decoderBarcodeTypes(context, decoders, fromSettings));
        bcTypes.addAll(Utilities.optionBarcodeTypes(context, decoderOptions, fromSettings));
        return bcTypes;
    }

    /**
     * Drops the seven parsing and formatting buffers on close; after this, setDataParsing and
     * setDataFormatting cannot be used on this object because the buffers are null.
     */
    private void releaseBuffers()
    {
        strMatchBuffer.clear();
        strMatchBuffer = null;
        dlParsingBuffer.clear();
        dlParsingBuffer = null;
        isoBuffer.clear();
        isoBuffer = null;
        udiBuffer.clear();
        udiBuffer = null;
        jsonDlBuffer.clear();
        jsonDlBuffer = null;
        gs1Buffer.clear();
        gs1Buffer = null;
        formatBuffer.clear();
        formatBuffer = null;
    }

    /**
     * Converts left, top, width and height into Rect edges, e.g. (100, 50, 400, 300) becomes left
     * 100, top 50, right 500, bottom 350.
     */
    private void setDefaultRegionOfInterest(int left, int top, int width, int height)
    {
        Logger.debug("CDL",
                String.format(Locale.getDefault(),
                        "setDefaultRegionOfInterest(%d, %d, %d, %d)",
                        left, top, width, height));

        if (regionOfInterest == null)
        {
            regionOfInterest = new Rect(0, 0, 0, 0);
        }

        regionOfInterest.left = left;
        regionOfInterest.right = left + width;
        regionOfInterest.top = top;
        regionOfInterest.bottom = top + height;
    }

    private void setLicenseStatus(int newLicenseStatus)
    {
        licenseStatus = newLicenseStatus;
    }

    /**
     * Runs work on the camera thread; once stopCameraThread has cleared the handler, the runnable
     * is only logged and never runs.
     */
    private void runInBackground(Runnable runnable)
    {
        if (cameraHandler != null)
        {
            cameraHandler.post(runnable);
        } else
        {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    /**
     * Delayed variant used for repeated Camera1 autofocus; it follows the same rule of only
     * logging once the handler is gone.
     */
    private void postBackgroundDelayed(Runnable runnable, int delay)
    {
        if (cameraHandler != null)
        {
            cameraHandler.postDelayed(runnable, delay);
        } else
        {
            Log.e("CDL", "mBackgroundHandler is null!");
        }
    }

    private void setCameraMode(String mode)
    {
        cameraMode = mode;
    }

    /**
     * The settings file only exists once settings have been saved, so configureLibrary uses its
     * presence to decide whether to restore DPM, formatting and parsing from it.
     */
    private boolean settingsFileExists(Context context)
    {
        return new File("/data/data/" + context.getPackageName() + "/shared_prefs/CDSDK_Settings.xml").exists();
    }

    /**
     * Returns true when the same text and type were already seen while dedupe was on; turning
     * dedupe off clears the history, so re-enabling it starts fresh.
     */
    private boolean isDuplicateScan(String barcode, BarcodeType barcodeType)
    {
        if (!dedupeEnabled)
        {
            recentScans.clear();
            return false;
        }

        Log.i("Size: ", "" + recentScans.size());
        // Text and type are concatenated so the same text read as a different symbology counts as
        // a new scan.
        String scanString = barcode + getBarcodeTypeName(barcodeType);
        if (recentScans.contains(scanString))
        {
            return true;
        }
        recentScans.add(scanString);
        return false;
    }

    /**
     * Creates the singleton on first call; later calls ignore their arguments and return the
     * existing instance until closeSharedObject clears it.
     */
    public static SharedDecoder createInstance(Context c, String mode)
    {
        if (instance == null)
        {
            instance = new SharedDecoder(c, mode);
        }

        return instance;
    }

    /**
     * Reads every result of a camera decode, handles configuration and license barcodes, and then
     * either advances multi-code collection or reports the result through the callback. It returns
     * count > 0, and decodeFrame only calls it with a positive count.
     */
    private boolean processDecodeResults(ByteBuffer rawBytes, int frameWidth, int frameHeight, int count)
    {
        BarcodeType symbologyType = Utilities.toAltBarcodeType(0);
        String[] data = new String[count];
        BarcodeType[] types = new BarcodeType[count];

        // In capture mode one result is enough, so decoding stops before the results are reported.
        if (imageCaptureEnabled) stopDecoding();
        if (lastCodewords.size() > 0) lastCodewords.clear();

        String barcodeString = "";
        boolean altId = false;
        int[] codewords = null;
        EccInfo info = null;

        for (int index = 0; index < count; index++)
        {
            // A fresh array for every result, so only the codewords of the last result survive the
            // loop for onCodewords.
            codewords = new int[8];

            int barcodeLen = getMultiInt(403, index);
            Logger.verbose("CDL", "Barcode result length " + barcodeLen);

            barcodeString = Utilities.bytesToString(getMultiBytes(404, barcodeLen, index), charset);
            data[index] = barcodeString;

            if (!isNoCameraMode())
            {
                // Eight little-endian 32-bit values
                byte[] codewordArray = getMultiBytes(400, 32, index);
                // Each group of four bytes becomes one int with the byte at offset + 3 passed
                // first to bytesToInt.
                int offset = 0;
                for (int i = 0; i < 8; i++)
                {
                    codewords[i] = Utilities.bytesToInt(
                            codewordArray[offset + 3],
                            codewordArray[offset + 2],
                            codewordArray[offset + 1],
                            codewordArray[offset]);
                    offset += 4;
                }
            }

            int symId = getMultiInt(402, index);
            if (symId == 0)
            {
                symId = getMultiInt(412, index);
                altId = true;
            }

            if (!altId)
            {
                symbologyType = Utilities.toBarcodeType(symId);
            } else
            {
                symbologyType = Utilities.toAltBarcodeType(symId);
                if (isNoCameraMode()) altId = false;
            }

            // Error-correction details are read only when requested; info ends up describing the
            // last result in the batch.
            if (reportCodewords)
            {
                int n = getMultiInt(421, index);
                Logger.verbose("CDL", "numCodewords " + n);

                int nShort = getMultiInt(424, index);
                Logger.verbose("CDL", "numCwBlocks Short " + nShort);

                int nLong = getMultiInt(425, index);
                Logger.verbose("CDL", "numCwBlocks Long " + nLong);

                int nData = getMultiInt(426, index);
                Logger.verbose("CDL", "numCwBlocks data " + nData);

                int nEcc = getMultiInt(427, index);
                Logger.verbose("CDL", "numCwBlocks ec " + nEcc);

                byte[] eccBefore;
                byte[] eccAfter;

                // With no codewords both arrays stay null, and the EccInfo still carries the zero
                // count.
                if (n > 0)
                {
                    eccBefore = getMultiBytes(422, n, index);
                    Logger.verbose("CDL", "eccBefore " + Utilities.bytesToString(eccBefore, charset));

                    eccAfter = getMultiBytes(423, n, index);
                    Logger.verbose("CDL", "eccAfter " + Utilities.bytesToString(eccAfter, charset));
                } else
                {
                    eccBefore = null;
                    eccAfter = null;
                }

                info = new EccInfo(n, nShort, nLong, nData, nEcc, eccBefore, eccAfter);
            }

            // Replaces the frame bitmap captured before decoding with one that carries the barcode
            // text, type and decode time.
            if (!isNoCameraMode() && imageCaptureEnabled && timeMultiplier >= 2)
            {
                capturedBitmap = buildDecodedBitmap(rawBytes, frameWidth, frameHeight, decodeMillis,
                        barcodeString, getBarcodeTypeName(symbologyType));
            }

            Logger.debug("CDL", "Calling receivedDecodedData(" + barcodeString + ", " + symbologyType + ")");
            types[index] = symbologyType;

            // Native type 101 marks a configuration barcode: text with a space is applied as
            // settings, and text holding the license marker stops decoding and activates the key
            // decoded from it. In single mode the text is still reported afterwards like any other
            // result.
            if (getMultiInt(420, index) == 101)
            {
                if (barcodeString.contains(" "))
                {
                    Utilities.applyConfigBarcode(context, barcodeString);
                } else if (barcodeString.contains("CDSDKLIC\""))
                {
                    stopDecoding();
                    pendingLicenseUpdate = true;
                    activateLicense(Utilities.licenseKeyFromBarcode(context, barcodeString));
                }
            } else if (multiCodeMode)
            {
                // Progress advances only for a string not collected before and only while fewer
                // than multiCodeCount are held, so repeats and extra codes in the same frame are
                // ignored.
                if (!isNoCameraMode()
                        && multiCodeResults.size() < multiCodeCount
                        && multiCodeStrings.size() < multiCodeCount
                        && multiCodeStrings.add(barcodeString))
                {
                    multiCodeResults.add(symbologyType);
                    DecodeCallback callback = resultCallback;
                    if (callback != null) callback.onMultiCodeProgress(multiCodeResults.size());
                }
            } else if (!isNoCameraMode())
            {
                // Outside multi-code mode each result's codewords are kept in order for this
                // batch.
                lastCodewords.add(codewords);
            }
        }

        if (multiCodeMode)
        {
            // Collection completes when exactly multiCodeCount distinct strings are held; the
            // lists are cleared only when a callback received them.
            if (!isNoCameraMode()
                    && multiCodeResults.size() == multiCodeCount
                    && multiCodeStrings.size() == multiCodeCount)
            {
                beepIfEnabled();
                vibrateIfEnabled();
                DecodeCallback callback = resultCallback;
                if (callback != null)
                {
                    callback.onMultiDecoded(multiCodeStrings.toArray(new String[0]),
                            multiCodeResults.toArray(new BarcodeType[0]));
                    multiCodeStrings.clear();
                    multiCodeResults.clear();
                }
            }
        } else
        {
            // A duplicate skips the beep, vibration and callbacks but still returns true, so
            // decodeFrame re-arms the next frame as for a new result.
            if (!isNoCameraMode() && isDuplicateScan(barcodeString, symbologyType)) return true;

            beepIfEnabled();
            vibrateIfEnabled();
            DecodeCallback callback = resultCallback;
            if (callback != null)
            {
                // One result goes to onDecoded (plus onCodewords in camera mode); several go to
                // onMultiDecoded with parallel text and type arrays.
                if (count == 1)
                {
                    callback.onDecoded(barcodeString, symbologyType);
                    if (!isNoCameraMode())
                    {
                        resultCallback.onCodewords(codewords);
                    }
                } else
                {
                    callback.onMultiDecoded(data, types);
                }
                if (reportCodewords)
                {
                    resultCallback.onEccInfo(info);
                }
                // Saving only happens in camera mode, and captureCurrentImage itself checks the
                // capture flags.
                if (!isNoCameraMode())
                {
                    captureCurrentImage();
                }
            }
        }

        return count > 0;
    }

    /**
     * Called from surface-ready and camera-opened callbacks so a preview requested earlier starts
     * once its missing piece arrives.
     */
    private void startPreviewIfRequested()
    {
        if (previewRequested && !previewStarted)
        {
            startCameraPreview();
        }
    }

    /**
     * Reads a per-result byte array; getNativeLib runs first so the NativeLib object exists before
     * the static call.
     */
    private static byte[] getMultiBytes(int selector, int size, int ordinal)
    {
        getNativeLib();
        return NativeLib.CRD_GetMulti2(selector, size, ordinal);
    }

    /**
     * Clears all three DPM flags on the native side.
     */
    private void clearDpmSettings()
    {
        setNativeInt(359, 0);
        setNativeInt(360, 0);
        setNativeInt(361, 0);
    }

    /**
     * Starts the decoder thread once; a second call only logs, because decoderThread is already
     * set.
     */
    private synchronized void startDecodeThread()
    {
        Logger.debug("CDL", "startDoDecodeBackgroundThread()");
        if (decoderThread != null)
        {
            Log.e("CDL", "The DeDecode thread already started!");
            return;
        }

        decoderThread = new HandlerThread("DecodeBackground", Process.THREAD_PRIORITY_BACKGROUND);
        decoderThread.start();
        decoderHandler = new Handler(decoderThread.getLooper());
    }

    /**
     * Runs the decode on handle 1 with count workers; decodeFrame passes 0 when fast decode is
     * off.
     */
    private static int decodeMulti(int count)
    {
        getNativeLib();
        return NativeLib.CRD_DecodeMulti(1, count);
    }

    public static String getBarcodeTypeName(BarcodeType type)
    {
        return Utilities.barcodeTypeName(type);
    }

    /**
     * Writes an int to native handle 1 and returns the native result, which the license paths use
     * as a status.
     */
    public static int setNativeInt(int selector, int value)
    {
        return getNativeLib().CRD_Set(1, selector, value);
    }

    /**
     * Forces decoding on so decodeFrame does not return early, decodes the 10 x 10 test buffer,
     * restores the old flag and returns the status it left in lastStatus.
     */
    private int runSelfTest()
    {
        boolean oldMode = decodingEnabled;
        decodingEnabled = true;
        decodeFrame(selfTestBuffer, 10, 10, 1);
        decodingEnabled = oldMode;
        return lastStatus;
    }

    public static int setNativeBuffer(int selector, ByteBuffer buffer)
    {
        return getNativeLib().CRD_Set(1, selector, buffer);
    }

    /**
     * Parses the stored DPM name; unknown names give disabled, and a null name throws
     * NullPointerException from the String switch.
     */
    private DpmMode parseDpmMode(String dpmValue)
    {
        switch (dpmValue)
        {
            case "CD_DPM_Disabled":
                return DpmMode.CD_DPM_Disabled;
            case "CD_DPM_DarkOnLight":
                return DpmMode.CD_DPM_DarkOnLight;
            case "CD_DPM_LaserChemEtch":
                return DpmMode.CD_DPM_LaserChemEtch;
            case "CD_DPM_LightOnDark":
                return DpmMode.CD_DPM_LightOnDark;
            default:
                return DpmMode.CD_DPM_Disabled;
        }
    }

    /**
     * Loads the license status from native selector 38 and configures the library; it does not
     * create a handle, so callers rely on one already existing.
     */
    private void loadGemaltoUnEnvLibrary()
    {
        Log.d("CDL", "In loadGemaltoUnEnvCRD..........................");
        setLicenseStatus(setNativeInt(38, 0));
        configureLibrary();
    }

    public static int setNativeBool(int selector, boolean value)
    {
        return getNativeLib().CRD_Set(1, selector, value ? 1 : 0);
    }

    /**
     * Lazy accessor so no NativeLib object exists until the first native call.
     */
    private static NativeLib getNativeLib()
    {
        if (nativeLib == null)
        {
            nativeLib = new NativeLib();
        }

        return nativeLib;
    }

    /**
     * Posts quit rather than calling it directly so runnables already queued, such as a pending
     * camera release, still run first. The fields are cleared at once, so later runInBackground
     * calls only log.
     */
    private synchronized void stopCameraThread()
    {
        Logger.debug("CDL", "stopBackgroundThread()");
        Handler handler = cameraHandler;
        if (handler == null) return;

        final HandlerThread thread = cameraThread;
        if (thread != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    thread.quit();
                }
            });
        }

        cameraThread = null;
        cameraHandler = null;
    }

    private void postMain(Runnable runnable)
    {
        if (mainHandler != null)
        {
            mainHandler.post(runnable);
        } else
        {
            Log.e("CDL", "mMainHandler is null!");
        }
    }

    /**
     * Tells the callback that decoding stopped; decodeFrame uses this for "nocamera" failures.
     */
    private void notifyStopped()
    {
        DecodeCallback callback = resultCallback;
        if (callback != null)
        {
            callback.onDecodeStopped(true);
        }
    }

    /**
     * Resets the static decode count and removes any pending messages of the count handler before
     * dropping it.
     */
    private void stopDecodeCountTimer()
    {
        decodeCount = 0;

        if (decodeCountHandler == null)
        {
            return;
        }

        Logger.debug("CDL", "stopDecodeCountPerMinHandler()");
        decodeCountHandler.removeCallbacksAndMessages(null);
        decodeCountHandler = null;
    }

    private static byte[] getNativeBytes(int selector, int ordinal)
    {
        return getNativeLib().CRD_Get2(1, selector, ordinal);
    }

    /**
     * The local copy avoids acting on a beeper that closeSharedObject clears in the meantime.
     */
    private void beepIfEnabled()
    {
        if (beepOnScan)
        {
            Beeper localBeeper = beeper;
            if (localBeeper != null) localBeeper.beep();
        }
    }

    private static int initMulti(int count)
    {
        getNativeLib();
        return NativeLib.CRD_InitMulti(1, count);
    }

    private int getLicenseStatus()
    {
        return licenseStatus;
    }

    /**
     * Pending decode posts are removed first so the quit runnable is the next thing the decoder
     * thread runs.
     */
    private synchronized void stopDecoderThread()
    {
        Logger.debug("CDL", "stopDecoderThread()");
        Handler handler = decoderHandler;
        if (handler == null) return;

        handler.removeCallbacksAndMessages(null);

        final HandlerThread thread = decoderThread;
        if (thread != null)
        {
            decoderHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    thread.quit();
                }
            });
        }

        decoderThread = null;
        decoderHandler = null;
    }

    private static int getMultiInt(int selector, int ordinal)
    {
        getNativeLib();
        return NativeLib.CRD_GetMulti(selector, ordinal);
    }

    /**
     * Reads the decoder bitmask, option bitmask and performance bits from native selectors 41, 42
     * and 34 and, when a saved settings file exists, restores DPM mode, data formatting and data
     * parsing from it.
     */
    private void configureLibrary()
    {
        int decoders = getNativeInt(41, 0);
        int decoderOptions = getNativeInt(42, 0);
        int performance = getNativeInt(34, 0);

        Log.i("CDL", "Decoder Version: " + getDecoderVersion());
        Log.i("CDL", "Library Version: " + getLibraryVersion());

        boolean settingsExists = settingsFileExists(context);

        HashSet<BarcodeType> bcTypes = getBarcodeTypes(decoders, decoderOptions, settingsExists);
        HashSet<PerformanceType> pTypes = toPerformanceSet(performance);
        if (settingsExists)
        {
            setDpmMode(parseDpmMode(Settings.getString(context, "CDSDK_PERF_DPM", dpmModeName(DpmMode.CD_DPM_Disabled))));

            loadFormatOption();
            loadParsingOption();
        }
    }

    /**
     * Vibrates for 300 ms when enabled; the local copy guards against the field changing
     * meanwhile.
     */
    private void vibrateIfEnabled()
    {
        if (vibrateOnScan)
        {
            Vibrator localVibrator = vibrator;
            if (localVibrator != null) localVibrator.vibrate(300L);
        }
    }

    /**
     * Writes fixed values to two native selectors; each path in this class that creates a handle
     * calls it right after initNativeHandle.
     */
    private void applyLicenseCodes()
    {
        setNativeInt(99, 1782480773);
        setNativeInt(8, 0);
    }

    /**
     * Builds the region from the native values rather than the fields, e.g. left 100, top 50,
     * width 400, height 300 give Rect(100, 50, 500, 350).
     */
    private Rect getRoiRect()
    {
        int roiHeight = getNativeInt(309, 0);
        int roiWidth = getNativeInt(308, 0);
        int roiLeft = getNativeInt(306, 0);
        int roiTop = getNativeInt(307, 0);

        Rect ml = new Rect(0, 0, 0, 0);
        ml.left = roiLeft;
        ml.right = roiLeft + roiWidth;
        ml.top = roiTop;
        ml.bottom = roiTop + roiHeight;

        return ml;
    }

    /**
     * Prepares the library, destroys any existing handle 1 and creates a fresh one; a create
     * result other than 1 is only logged.
     */
    private void initNativeHandle()
    {
        getNativeLib().prepareHandle();
        destroyNativeHandle();

        if (createNativeHandle() != 1)
        {
            Log.e("CDL", "Error creating CRD handle------------------------------");
        }
    }

    /**
     * Creates the camera thread once; the constructor is its only caller in this class.
     */
    private synchronized void startCameraThread()
    {
        Logger.debug("CDL", "startBackgroundThread()");
        if (cameraThread != null)
        {
            Log.e("CDL", "Background thread already started!");
            return;
        }

        cameraThread = new HandlerThread("CameraBackground", Process.THREAD_PRIORITY_BACKGROUND);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    private static int createNativeHandle()
    {
        return getNativeLib().CRD_Create();
    }

    /**
     * Camera2 counts as supported on API 21 and up when any camera reports focus-distance support;
     * the probe source is built without a preview view, so it opens no camera.
     */
    private boolean isCamera2Supported()
    {
        if (Build.VERSION.SDK_INT < 21) return false;
        return new Camera2Source(false).hasFocusCamera();
    }

    /**
     * Compares case-insensitively, so "NoCamera" also selects buffer-only mode.
     */
    private boolean isNoCameraMode()
    {
        return getCameraMode().equalsIgnoreCase("nocamera");
    }

    private static int getNativeInt(int selector, int ordinal)
    {
        return getNativeLib().CRD_Get(1, selector, ordinal);
    }

    /**
     * Maps a stored code to a parsing type; unknown codes fall back to disabled.
     */
    private DataParsingType getParsingOption(int key)
    {
        switch (key)
        {
            case option_Disabled:
                return DataParsingType.CD_DataParsing_Disabled;
            case option_DLParsing:
                return DataParsingType.CD_DataParsing_DLParsing;
            case option_JSON_DL_Parsing:
                return DataParsingType.CD_DataParsing_JSONDLParsing;
            case option_StrMatchReplace:
                return DataParsingType.CD_DataParsing_StrMatchReplace;
            case option_GS1Parsing:
                return DataParsingType.CD_DataParsing_GS1Parsing;
            case option_UDIParsing:
                return DataParsingType.CD_DataParsing_UDIParsing;
            case option_ISOParsing:
                return DataParsingType.CD_DataParsing_ISOParsing;
            default:
                return DataParsingType.CD_DataParsing_Disabled;
        }
    }

    /**
     * Writes the decode time limit to native selector 310.
     */
    public void setDecodeTimeout(int timeout)
    {
        setNativeInt(310, timeout);
    }

    /**
     * Selector 398 gives the length of the version bytes read from selector 399; zero or less
     * returns "cd(Unknown)".
     */
    public String getDecoderVersion()
    {
        int count = getNativeInt(398, 0);
        if (count > 0)
        {
            return Utilities.versionString(getNativeBytes(399, count));
        }
        return "cd(Unknown)";
    }

    /**
     * Decodes one frame and dispatches the outcome. Camera frames come from the decoder thread
     * with decoding enabled; "nocamera" frames come from any caller. Afterwards frameRequested
     * goes back to 1 in camera mode so the source copies the next frame.
     */
    public void decodeFrame(ByteBuffer rawBytes, int frameWidth, int frameHeight, int rowStride)
    {
        if (instance == null || rawBytes == null) return;

        // Camera frames that arrive after stopDecoding are ignored; "nocamera" mode has no such
        // switch.
        if (!decodingEnabled && !isNoCameraMode()) return;

        long startTime = System.currentTimeMillis();

        // With the EDK license type this check passes; for the other types, buffer decoding needs
        // a valid license and otherwise reports a stop.
        if (isNoCameraMode())
        {
            boolean gemaltoLicensed = isLicensed()
                    && (licenseType == LicenseType.CD_License_Gemalto
                    || licenseType == LicenseType.CD_License_Gemalto_UnEnv);
            if (!gemaltoLicensed
                    && licenseType != LicenseType.CD_License_EDK
                    && licenseType != LicenseType.CD_License_Expiration)
            {
                notifyStopped();
                return;
            }
        }

        // The frame is sent from position 0; the native side receives width, height and row stride
        // separately, which lets Camera2 frames with padded rows be decoded.
        rawBytes.rewind();
        setNativeBuffer(0, rawBytes);
        setNativeInt(1, frameWidth);
        setNativeInt(2, frameHeight);
        setNativeInt(3, rowStride);
        int status = -100;
        setNativeBool(372, tryHarder);
        setNativeInt(311, securityLevelCode);

        // The region is sent only while enabled; otherwise the native side keeps whatever region
        // it last received.
        if (roiEnabled)
        {
            setNativeInt(306, roiLeft);
            setNativeInt(307, roiTop);
            setNativeInt(308, roiWidth);
            setNativeInt(309, roiHeight);
            setNativeBool(350, roiRelative);
        }

        setNativeInt(268, reportCodewords ? 1 : 0);

        // Camera frames also send the frame centre packed as x in the upper 16 bits, e.g. 1280 x
        // 720 gives (640 << 16) | 360 = 41943400, and a time multiplier scaled by 100.
        if (!isNoCameraMode())
        {
            // Frame center, x in the upper 16 bits
            setNativeInt(314, (frameWidth / 2) << 16 | frameHeight / 2);
            setNativeInt(313, timeMultiplier * 100);

            Logger.verbose("CDL", "Starting decode");

            // The timeout is 50 per worker below 1080p and 100 per worker at 1080p or 4K;
            // multi-code mode uses the single-worker value, e.g. 4 workers at 720p give 200.
            if (decoderResolution != Resolution.Resolution_1920x1080
                    && decoderResolution != Resolution.Resolution_3840x2160)
            {
                if (decodeThreads == 0 || multiCodeMode) setDecodeTimeout(50);
                else setDecodeTimeout(decodeThreads * 50);
            } else
            {
                if (decodeThreads == 0 || multiCodeMode) setDecodeTimeout(100);
                else setDecodeTimeout(decodeThreads * 100);
            }

            // The frame bitmap is taken before decoding, while the buffer still holds this frame,
            // and is later replaced with an annotated copy on success.
            if (imageCaptureEnabled && timeMultiplier >= 2)
            {
                capturedBitmap = captureBitmap(rawBytes, frameWidth, frameHeight, decodeMillis);
            }

            // Closed during the native call so closeSharedObject can wait for it to finish before
            // stopping the decoder thread.
            decoderIdle.close();

            if (!fastDecode)
            {
                initMulti(decodeThreads);
                status = decodeMulti(0);
            } else
            {
                initMulti(decodeThreads);
                status = decodeMulti(decodeThreads);
            }

            decoderIdle.open();

            Logger.debug("CDL", "CRD_DecodeMulti returns - " + status);
        }

        if (isNoCameraMode())
        {
            if (decodeThreads == 0) setDecodeTimeout(100);
            else setDecodeTimeout(decodeThreads * 100);

            decoderIdle.close();
            initMulti(decodeThreads);
            status = decodeMulti(decodeThreads);
            decoderIdle.open();
        }

        // A stopDecoding call during the native decode drops the result; frameRequested stays at
        // the 0 that stopDecoding set.
        if (!decodingEnabled && !isNoCameraMode()) return;

        lastStatus = status;
        long diff = System.currentTimeMillis() - startTime;
        Logger.verbose("CDL", "Decode time " + diff + " ms");
        Logger.verbose("CDL", "Decode successful status code " + status);

        // Kept for the text drawn on the next annotated bitmap.
        if (!isNoCameraMode()) decodeMillis = diff;

        if (status > 0 && status < 900)
        {
            Logger.verbose("CDL", "Decode successful");
            decodeCount++;
            executionCount++;
            Log.e("ExecutionCount: ", "" + executionCount);
            // On success the frame request and the autofocus counter are reset so the next frame
            // is decoded and refocusing starts counting again.
            if (processDecodeResults(rawBytes, frameWidth, frameHeight, status))
            {
                if (!isNoCameraMode())
                {
                    frameRequested = 1;
                    framesSinceAutoFocus = 0;
                }
                return;
            }
        } else if (status == 999)
        {
            Logger.verbose("CDL", "DECODE_QUIT");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 900)
        {
            Log.e("CDL", "ERR_INVALID_HANDLE");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 901)
        {
            Log.e("CDL", "ERR_INSUFFICIENT_MEMORY");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 902)
        {
            Log.e("CDL", "ERR_INVALID_PROPERTY");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 903)
        {
            Log.e("CDL", "ERR_INVALID_VALUE");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 904)
        {
            Log.e("CDL", "ERR_RESERVED_1");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 905)
        {
            Log.e("CDL", "ERR_NO_SYMBOLOGY_ENABLED");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 906)
        {
            Log.e("CDL", "ERR_MULTICODE_UNSUPPORTED");
            if (isNoCameraMode()) notifyStopped();
        } else if (status == 912)
        {
            Log.e("CDL", "ERR_EXECUTION_COUNT_EXCEEDED");
            if (isNoCameraMode()) notifyStopped();
        } else
        {
            boolean noCamera = isNoCameraMode();
            if (status == 0)
            {
                // The 10 x 10 self-test frame does not report
                if (noCamera && frameWidth != 10 && frameHeight != 10) notifyStopped();
                Logger.verbose("CDL", "SEARCH_COMPLETED");
            } else if (noCamera)
            {
                notifyStopped();
            }
        }

        // Re-arms frame copying after every camera decode that did not return early.
        if (!isNoCameraMode()) frameRequested = 1;
    }

    /**
     * Decodes one grey image in "nocamera" mode and returns the single result or null. The array
     * must hold at least width * height bytes, e.g. 307200 for 640 x 480, or put throws
     * IndexOutOfBoundsException; the row stride passed on equals the width.
     */
    public DecodeResult2 decodeBytes(byte[] frameBytes, int frameWidth, int frameHeight)
    {
        if (isNoCameraMode() && instance != null && frameBytes != null && frameBytes.length > 0)
        {
            int numPixels = frameWidth * frameHeight;
            if (numPixels > 0)
            {
                // With the EDK license type this check always passes.
                if (!isLicensed() || licenseType != LicenseType.CD_License_Gemalto_UnEnv)
                {
                    if (licenseType != LicenseType.CD_License_EDK
                            && licenseType != LicenseType.CD_License_Expiration)
                    {
                        return null;
                    }
                }

                long startTime = System.currentTimeMillis();

                // A new direct buffer is allocated for each call and holds only the luminance
                // bytes.
                frameBuffer = ByteBuffer.allocateDirect(numPixels);
                frameBuffer.rewind();
                frameBuffer.put(frameBytes, 0, numPixels);
                frameBuffer.rewind();

                DecodeResult2 result = decodeBuffer(frameBuffer, frameWidth, frameHeight, frameWidth, startTime);

                // Resets position and limit after decoding; the buffer is replaced on the next
                // call anyway.
                frameBuffer.clear();
                frameBuffer.rewind();

                return result;
            }
        }
        return null;
    }

    /**
     * Both feedback switches throw after closeSharedObject because of checkOpen.
     */
    public void enableBeepOnScan(boolean enable)
    {
        Logger.debug("CDL", "enableBeepOnScan(" + enable + ")");
        checkOpen();
        beepOnScan = enable;
    }

    public void enableVibrateOnScan(boolean enable)
    {
        Logger.debug("CDL", "enableVibrateOnScan(" + enable + ")");
        checkOpen();
        vibrateOnScan = enable;
    }

    /**
     * Read on each frame and focus event, so the change applies to the next one; no checkOpen
     * here.
     */
    public void setRepeatAutoFocus(boolean state)
    {
        repeatAutoFocus = state;
    }

    public void setAutoRefocus(boolean state)
    {
        autoRefocus = state;
    }

    public void setCallback(DecodeCallback newCallback)
    {
        Logger.debug("CDL", "setCallback(" + newCallback + ")");
        checkOpen();
        resultCallback = newCallback;
    }

    /**
     * Switches facing through the active source, which restarts preview and decoding if they were
     * running.
     */
    public boolean setCameraType(CameraFacing newCameraType)
    {
        Logger.debug("CDL", "setCameraType(" + newCameraType + ")");
        checkOpen();
        return cameraSource.setCameraType(newCameraType);
    }

    /**
     * Delegates to the source; it needs camera mode because cameraSource is null otherwise.
     */
    public void setZoom(boolean enable, float level)
    {
        cameraSource.setZoom(enable, level);
    }

    /**
     * Persists the mode name and sets that mode's native flag; only the disabled case clears all
     * three flags.
     */
    public void setDpmMode(DpmMode dpmMode)
    {
        Settings.putString(context, "CDSDK_PERF_DPM", dpmModeName(dpmMode));
        switch (dpmMode)
        {
            case CD_DPM_DarkOnLight:
                setNativeInt(359, 1);
                break;
            case CD_DPM_LightOnDark:
                setNativeInt(360, 1);
                break;
            case CD_DPM_LaserChemEtch:
                setNativeInt(361, 1);
                break;
            default:
                clearDpmSettings();
                break;
        }
    }

    /**
     * A string whose trimmed length is at most 1 (e.g. "A" or "  ") disables formatting. Otherwise
     * the string is persisted, its bytes go into formatBuffer, and flip sets the limit to that
     * byte count before the buffer is passed to native selector 804.
     */
    public void setDataFormatting(String formattingString)
    {
        if (formattingString != null && !formattingString.trim().equals("") && formattingString.trim().length() > 1)
        {
            Settings.putInt(context, "CDSDK_PERF_DataFormatting_Enable", 1);
            Settings.putString(context, "CDSDK_PERF_DataFormatting_String", formattingString);
            setNativeInt(810, 1);
            formatBuffer.clear();
            formatBuffer.put(Utilities.charsToBytes(formattingString.toCharArray()));
            formatBuffer.flip();
            setNativeBuffer(804, formatBuffer);
        } else
        {
            Settings.putInt(context, "CDSDK_PERF_DataFormatting_Enable", 0);
            Settings.putString(context, "CDSDK_PERF_DataFormatting_String", "");
            setNativeInt(810, 0);
        }
    }

    /**
     * Persists the mode code and string, copies the string into that mode's own buffer and sends
     * both to the native side; DL and JSON DL share buffer selector 803 and one settings key.
     * Non-disabled types need a non-null string, because toCharArray runs on it.
     */
    public void setDataParsing(DataParsingType dataParsingType, String parsingString)
    {
        switch (dataParsingType)
        {
            case CD_DataParsing_DLParsing:
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_DLParsing);
                Settings.putString(context, "CDSDK_PERF_DataParsing_DLParsing_String", parsingString);
                dlParsingBuffer.clear();
                dlParsingBuffer.put(Utilities.charsToBytes(parsingString.toCharArray()));
                dlParsingBuffer.flip();
                setNativeInt(811, option_DLParsing);
                setNativeBuffer(803, dlParsingBuffer);
                break;
            case CD_DataParsing_JSONDLParsing:
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_JSON_DL_Parsing);
                Settings.putString(context, "CDSDK_PERF_DataParsing_DLParsing_String", parsingString);
                jsonDlBuffer.clear();
                jsonDlBuffer.put(Utilities.charsToBytes(parsingString.toCharArray()));
                jsonDlBuffer.flip();
                setNativeInt(811, option_JSON_DL_Parsing);
                setNativeBuffer(803, jsonDlBuffer);
                break;
            case CD_DataParsing_StrMatchReplace:
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_StrMatchReplace);
                Settings.putString(context, "CDSDK_PERF_StrMatchReplace_String", parsingString);
                strMatchBuffer.clear();
                strMatchBuffer.put(Utilities.charsToBytes(parsingString.toCharArray()));
                strMatchBuffer.flip();
                setNativeInt(811, option_StrMatchReplace);
                setNativeBuffer(805, strMatchBuffer);
                break;
            case CD_DataParsing_GS1Parsing:
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_GS1Parsing);
                Settings.putString(context, "CDSDK_PERF_GS1Parsing_String", parsingString);
                gs1Buffer.clear();
                gs1Buffer.put(Utilities.charsToBytes(parsingString.toCharArray()));
                gs1Buffer.flip();
                setNativeInt(811, option_GS1Parsing);
                setNativeBuffer(806, gs1Buffer);
                break;
            case CD_DataParsing_UDIParsing:
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_UDIParsing);
                Settings.putString(context, "CDSDK_PERF_UDIParsing_String", parsingString);
                udiBuffer.clear();
                udiBuffer.put(Utilities.charsToBytes(parsingString.toCharArray()));
                udiBuffer.flip();
                setNativeInt(811, option_UDIParsing);
                setNativeBuffer(807, udiBuffer);
                break;
            case CD_DataParsing_ISOParsing:
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_ISOParsing);
                Settings.putString(context, "CDSDK_PERF_ISOParsing_String", parsingString);
                isoBuffer.clear();
                isoBuffer.put(Utilities.charsToBytes(parsingString.toCharArray()));
                isoBuffer.flip();
                setNativeInt(811, option_ISOParsing);
                setNativeBuffer(808, isoBuffer);
                break;
            default:
                // Disabling only changes the mode code; the stored strings stay for a later
                // re-enable.
                Settings.putInt(context, "cdsdk_format_output_option_validation", option_Disabled);
                setNativeInt(811, option_Disabled);
                break;
        }
    }

    /**
     * Changing the resolution only takes effect when the source next sizes its preview or image
     * reader.
     */
    public void setDecoderResolution(Resolution resolution)
    {
        Logger.debug("CDL", "setDecoderResolution(" + resolution + ")");
        checkOpen();
        cameraSource.setDecoderResolution(resolution);
    }

    public String getCameraMode()
    {
        return cameraMode;
    }

    /**
     * Stored as a code and sent on each decode, so it applies from the next frame; Level0 and any
     * unlisted level give 0.
     */
    public void setSecurityLevel(SecurityLevel level)
    {
        switch (level)
        {
            case CD_DecoderSecurityLevel1:
                securityLevelCode = 1;
                break;
            case CD_DecoderSecurityLevel2:
                securityLevelCode = 2;
                break;
            case CD_DecoderSecurityLevel3:
                securityLevelCode = 3;
                break;
            case CD_DecoderSecurityLevel11:
                securityLevelCode = 11;
                break;
            case CD_DecoderSecurityLevel12:
                securityLevelCode = 12;
                break;
            case CD_DecoderSecurityLevel21:
                securityLevelCode = 21;
                break;
            default:
                securityLevelCode = 0;
                break;
        }
    }

    /**
     * The first call builds the source's preview view; it must be in camera mode, since
     * cameraSource is null otherwise.
     */
    public View getCameraPreview()
    {
        Logger.debug("CDL", "getCameraPreview()");
        checkOpen();

        return cameraSource.getCameraPreview();
    }

    /**
     * Accepted only for the EDK license type and a non-blank key; the key is read when
     * activateLicense calls loadEdkLibrary, so it must be set before that.
     */
    public boolean setEdkLicenseKey(String license)
    {
        if (licenseType == LicenseType.CD_License_EDK && license != null && !license.trim().isEmpty())
        {
            edkLicenseKey = license;
            return true;
        }
        return false;
    }

    /**
     * Read from settings rather than the native side, so it shows the last mode saved.
     */
    public DpmMode getDpmMode()
    {
        return parseDpmMode(Settings.getString(context, "CDSDK_PERF_DPM", dpmModeName(DpmMode.CD_DPM_Disabled)));
    }

    /**
     * Multi-code mode overrides the request and keeps fast decode off.
     */
    public void setFastDecode(boolean enable)
    {
        fastDecode = enable;
        if (multiCodeMode) fastDecode = false;
    }

    public String getFocusMode()
    {
        return cameraSource.getFocusModeName();
    }

    public boolean setFocus(FocusMode newFocusMode)
    {
        Logger.debug("CDL", "setFocus(" + newFocusMode + ")");
        checkOpen();
        return cameraSource.setFocus(newFocusMode);
    }

    public SecurityLevel getSecurityLevel()
    {
        switch (securityLevelCode)
        {
            case 11:
                return SecurityLevel.CD_DecoderSecurityLevel11;
            case 12:
                return SecurityLevel.CD_DecoderSecurityLevel12;
            case 21:
                return SecurityLevel.CD_DecoderSecurityLevel21;
            case 0:
                return SecurityLevel.CD_DecoderSecurityLevel0;
            case 1:
                return SecurityLevel.CD_DecoderSecurityLevel1;
            case 2:
                return SecurityLevel.CD_DecoderSecurityLevel2;
            case 3:
                return SecurityLevel.CD_DecoderSecurityLevel3;
            default:
                return SecurityLevel.CD_DecoderSecurityLevel0;
        }
    }

    public void setStatusListener(StatusListener listener)
    {
        statusListener = listener;
    }

    public float getMaxZoom()
    {
        return cameraSource.getMaxZoom();
    }

    /**
     * Clamps to 1..20, e.g. 0 gives 1, 5 stays 5 and 25 gives 20; in multi-code mode the target
     * count follows.
     */
    public void setDecodeThreads(int count)
    {
        if (count > 1)
        {
            if (count < 20) decodeThreads = count;
            else decodeThreads = 20;
        } else
        {
            decodeThreads = 1;
        }

        if (multiCodeMode) multiCodeCount = decodeThreads;
    }

    public List<Dimensions> getSupportedCameraResolutions()
    {
        Logger.debug("CDL", "getSupportedCameraResolutions()");
        checkOpen();
        return cameraSource.getSupportedResolutions();
    }

    /**
     * The flag is always stored; the camera is changed now only when a preview runs, otherwise
     * each source applies it at preview start.
     */
    public void setTorch(boolean flashOn)
    {
        Logger.debug("CDL", "setTorch(" + flashOn + ")");
        checkOpen();
        torchOn = flashOn;

        if (previewStarted) cameraSource.setTorch(flashOn);
    }

    /**
     * Asks the active source about each CameraFacing value in declaration order and returns those
     * it has.
     */
    public CameraFacing[] getSupportedCameraTypes()
    {
        Logger.debug("CDL", "getSupportedCameraTypes()");
        checkOpen();

        List<CameraFacing> newCameraTypes = new ArrayList<>();

        for (CameraFacing type : CameraFacing.values())
        {
            if (cameraSource.hasCameraType(type))
            {
                newCameraTypes.add(type);
            }
        }

        return newCameraTypes.toArray(new CameraFacing[0]);
    }

    /**
     * Each FocusMode value is tested through the source, and only supported ones are returned, in
     * declaration order.
     */
    public FocusMode[] getSupportedFocusModes()
    {
        Logger.debug("CDL", "getSupportedFocusModes()");
        checkOpen();

        List<FocusMode> newFocusModes = new ArrayList<>();

        for (FocusMode mode : FocusMode.values())
        {
            if (cameraSource.hasFocusMode(mode))
            {
                newFocusModes.add(mode);
            }
        }

        return newFocusModes.toArray(new FocusMode[0]);
    }

    public void startCameraPreview()
    {
        Logger.debug("CDL", "startCameraPreview()");
        checkOpen();
        cameraSource.startCameraPreview();
    }

    /**
     * Starts the preview first so frames flow, then enables frame handling and the decoder thread.
     */
    public synchronized void startDecoding()
    {
        Logger.debug("CDL", "startDecoding()");
        checkOpen();

        startCameraPreview();

        cameraSource.startDecoding();
    }

    /**
     * Activates a license and reports the outcome through statusListener, which must be set
     * because even a blank key is reported to it. For the preference-backed types the work runs on
     * the camera thread and the result is posted to the main thread; the EDK path runs and reports
     * on the calling thread.
     */
    public void activateLicense(final String licenseKey)
    {
        if (licenseKey == null || licenseKey.trim().isEmpty())
        {
            statusListener.onLicenseStatus(LicenseStatus.LicenseStatus_LicenseInvalid);
            return;
        }

        if (licenseType == LicenseType.CD_License_Gemalto
                || licenseType == LicenseType.CD_License_Gemalto_UnEnv)
        {
            // From API 23 the write-storage permission must already be granted; otherwise
            // activation is reported invalid without contacting the native library.
            if (Build.VERSION.SDK_INT >= 23
                    && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
            {
                statusListener.onLicenseStatus(LicenseStatus.LicenseStatus_LicenseInvalid);
                Log.e("CDL", "Requires External Storage permission to be granted to activate the license.");
                return;
            }

            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    // An existing license file is loaded instead of activating again, and
                    // updateLicenseFile reports its own result.
                    if (!isLicensed() && Utilities.hasLicenseFile())
                    {
                        updateLicenseFile(Utilities.licenseFilePath());
                        return;
                    }

                    String result;
                    // When already licensed but the self-test fails, "00" is used as the result
                    // instead of calling activate.
                    if (isLicensed() && !isDecoderReady())
                    {
                        result = "00";
                    } else
                    {
                        result = getNativeLib().activate(licenseKey,
                                Environment.getExternalStorageDirectory().getPath());
                    }

                    // "0" and "00" count as success; any other result stores LICENSED false and
                    // reports code 99.
                    int code = 0;
                    if (!result.equals("0") && !result.equals("00"))
                    {
                        preferencesEditor.putBoolean("LICENSED", false);
                        code = 99;
                    } else
                    {
                        Utilities.licenseActivated();
                        if (licenseType == LicenseType.CD_License_Gemalto)
                        {
                            loadGemaltoLibrary();
                        } else
                        {
                            loadGemaltoUnEnvLibrary();
                        }
                        preferencesEditor.putBoolean("LICENSED", true);
                    }

                    Log.d("CDL", "result==============" + result);
                    preferencesEditor.putInt("Result", code);
                    preferencesEditor.commit();
                    final int finalCode = code;
                    postMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            statusListener.onLicenseStatus(Utilities.licenseStatus(finalCode));
                        }
                    });
                }
            });
        } else if (licenseType == LicenseType.CD_License_EDK)
        {
            // EDK activation is synchronous: licensed follows status 0 or 2 and the listener gets
            // the same code.
            licenseString = licenseKey;
            int code = loadEdkLibrary();
            licensed = code == 0 || code == 2;
            statusListener.onLicenseStatus(Utilities.licenseStatus(code));
        }

        // Restarts decoding stopped by a scanned license barcode; for the preference-backed types
        // this runs right away, without waiting for the background activation.
        if (pendingLicenseUpdate)
        {
            startDecoding();
            pendingLicenseUpdate = false;
        }
    }

    public void stopCameraPreview()
    {
        Logger.debug("CDL", "stopCameraPreview()");
        checkOpen();
        cameraSource.stopCameraPreview(keepCameraOpen);
    }

    public synchronized void stopDecoding()
    {
        Logger.debug("CDL", "stopDecoding()");
        checkOpen();

        cameraSource.stopDecoding();
    }

    public boolean hasTorch()
    {
        Logger.debug("CDL", "hasTorch()");
        checkOpen();
        return cameraSource.hasTorch();
    }

    public boolean isAutoRefocus()
    {
        return autoRefocus;
    }

    public boolean isRepeatAutoFocus()
    {
        return repeatAutoFocus;
    }

    /**
     * Types other than the two preference-backed ones use the static flag; those two read
     * "LICENSED", which their activation and file-update tasks write.
     */
    public boolean isLicensed()
    {
        if (licenseType != LicenseType.CD_License_Gemalto
                && licenseType != LicenseType.CD_License_Gemalto_UnEnv)
        {
            return licensed;
        }
        return preferences.getBoolean("LICENSED", false);
    }

    /**
     * Status 2 is ready at once; otherwise the object must be licensed and the self-test decode
     * must return 908.
     */
    public boolean isDecoderReady()
    {
        if (getLicenseStatus() == 2) return true;
        return isLicensed() && runSelfTest() == 908;
    }

    public boolean isZoomSupported()
    {
        return cameraSource.isZoomSupported();
    }

    /**
     * Saves the last annotated bitmap on the save thread under a name built from the current time
     * and a counter; it needs capture mode with timeMultiplier at least 2 and a bitmap to exist.
     */
    public void captureCurrentImage()
    {
        Logger.verbose("CDL", "captureCurrentImageInBuffer()");
        checkOpen();
        if (imageCaptureEnabled && timeMultiplier >= 2)
        {
            final Bitmap bitmap = capturedBitmap;
            if (bitmap != null)
            {
                CharSequence dateCaptured = DateFormat.format("yyyy-MM-dd HH-mm-ss", new Date());
                final String fileName = String.format(Locale.getDefault(),
                        "%s-%d-Decoded Image", dateCaptured, Utilities.imageCounter++);

                saveHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utilities.saveBitmap(context, fileName, bitmap);
                    }
                });
            }
        } else
        {
            Log.e("CDL", "enableScannedImageCapture(true) must be called before captureCurrentImageInBuffer().");
        }
    }

    /**
     * Stops decoding first so no frame is posted to a closing camera, then stops the preview, then
     * releases the device.
     */
    public void closeCamera()
    {
        Logger.debug("CDL", "closeCamera()");
        checkOpen();

        stopDecoding();
        stopCameraPreview();

        cameraSource.releaseCamera(keepCameraOpen);
    }

    public String getLibraryVersion()
    {
        return "2.4.0";
    }

    /**
     * Tears down in dependency order: camera and save thread, a wait of up to 2 s for an in-flight
     * decode, the decoder thread, the native handle, buffers, and finally the camera thread.
     * instance becomes null, so a later createInstance builds a new object.
     */
    public void closeSharedObject()
    {
        Logger.debug("CDL", "closeSharedObject()");
        checkOpen();

        if (!isNoCameraMode())
        {
            closeCamera();
            capturedBitmap = null;
            decodeMillis = 0L;

            HandlerThread thread = saveThread;
            if (thread != null)
            {
                thread.quit();
                saveThread = null;
                saveHandler = null;
            }

            // The wait lets a native decode that is still running finish before the thread is
            // stopped and the handle destroyed; after 2 s teardown proceeds anyway.
            decoderIdle.block(2000L);
            stopDecoderThread();
        }

        if (isLicensed())
        {
            // The handle is destroyed only when licensed; types other than the preference-backed
            // ones also drop the static license so a new instance must activate again.
            destroyNativeHandle();
            if (licenseType != LicenseType.CD_License_Gemalto
                    && licenseType != LicenseType.CD_License_Gemalto_UnEnv)
            {
                licensed = false;
                setLicenseStatus(-1);
            }
        }

        if (multiCodeMode)
        {
            multiCodeMode = false;
            multiCodeStrings.clear();
            multiCodeResults.clear();
            multiCodeCount = 0;
        }

        Beeper localBeeper = beeper;
        if (localBeeper != null)
        {
            localBeeper.release();
            beeper = null;
        }

        lastCodewords.clear();

        ByteBuffer buffer = frameBuffer;
        if (buffer != null)
        {
            buffer.clear();
            frameBuffer = null;
        }

        if (resultCallback != null)
        {
            resultCallback = null;
        }

        if (statusListener != null)
        {
            statusListener = null;
        }

        instance = null;
        pendingLicenseUpdate = false;
        roiEnabled = false;
        roiRelative = false;
        roiWidth = 0;
        roiTop = 0;
        roiLeft = 0;
        roiHeight = 0;

        windowManager = null;
        displayMetrics = null;

        releaseBuffers();

        stopDecodeCountTimer();
        // Stopped last because a camera release posted earlier by closeCamera still has to run on
        // this thread.
        stopCameraThread();
    }

    /**
     * Loads a license file on the camera thread for the preference-backed types, stores LICENSED,
     * and posts the native result code to statusListener on the main thread; result 0 or 65 counts
     * as success.
     */
    public void updateLicenseFile(final String licenseFilePath)
    {
        if (licenseType == LicenseType.CD_License_Gemalto || licenseType == LicenseType.CD_License_Gemalto_UnEnv)
        {
            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    int[] result = {-1};

                    getNativeLib().update(licenseFilePath, result);
                    Log.d("CDL", "load license file result================" + result[0]);

                    if (result[0] != 0 && result[0] != 65)
                    {
                        preferencesEditor.putBoolean("LICENSED", false);
                    } else
                    {
                        if (licenseType == LicenseType.CD_License_Gemalto)
                        {
                            loadGemaltoLibrary();
                        } else
                        {
                            loadGemaltoUnEnvLibrary();
                        }
                        preferencesEditor.putBoolean("LICENSED", true);
                    }

                    preferencesEditor.commit();

                    final int finalCode = result[0];
                    postMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            statusListener.onLicenseStatus(Utilities.licenseStatus(finalCode));
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the pixel size of the selected decoder resolution; it throws once the object is
     * closed.
     */
    public Dimensions currentSizeOfDecoderVideo()
    {
        Logger.debug("CDL", "currentSizeOfDecoderVideo()");
        checkOpen();

        return Utilities.resolutionSize(decoderResolution);
    }

    /**
     * Writes the flag to native selector 355 as 1 or 0.
     */
    public void setNativeFlag(boolean enabled)
    {
        setNativeBool(355, enabled);
    }

    /**
     * Camera2 back end: opens the device with CameraManager, shows frames in a TextureView and
     * feeds a one-image YUV ImageReader whose Y plane is copied and posted for decoding. Callbacks
     * run on the camera thread, and openLatch lets openCamera wait for the asynchronous open.
     */
    @TargetApi(21)
    private class Camera2Source implements CameraSource
    {
        private TextureView previewView;
        private CameraDevice cameraDevice;
        private CaptureRequest.Builder requestBuilder;
        private CameraCaptureSession captureSession;
        private ImageReader imageReader;
        private CameraManager cameraManager;
        private Dimensions surfaceSize;
        private StreamConfigurationMap streamConfigs;
        private Dimensions cameraPreviewSize;
        private CameraCharacteristics characteristics;
        private byte[] frameBytes;
        /**
         * Direct copy of the Y plane handed to decodeFrame; it is only overwritten while
         * frameRequested is 1, so a frame being decoded is not replaced.
         */
        private ByteBuffer frameBuffer;
        /**
         * Replaced before each open; every open outcome (opened, error, disconnected) counts it
         * down so openCamera stops waiting.
         */
        private CountDownLatch openLatch = new CountDownLatch(1);
        /**
         * Serialises image handling with closing the ImageReader in stopCameraPreviewSynchronous.
         */
        private final Object frameLock = new Object();

        /**
         * Device lifecycle: opening stores the device and starts any preview already requested;
         * error and disconnect clear it and close the device.
         */
        private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback()
        {
            @Override
            public void onClosed(CameraDevice device)
            {
                Logger.debug("CDL.Camera2", "onClosed(" + device + ")");
            }

            @Override
            public void onDisconnected(CameraDevice device)
            {
                Logger.debug("CDL.Camera2", "onDisconnected(" + device + ")");
                device.close();
                cameraDevice = null;
                openLatch.countDown();
            }

            @Override
            public void onError(CameraDevice device, int error)
            {
                Logger.debug("CDL.Camera2", "onError(" + device + ", error " + error + ")");
                openLatch.countDown();
                cameraDevice = null;

                Logger.debug("CDL.Camera2", "onError(" +
                        (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE ? "ERROR_CAMERA_IN_USE" :
                                (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE ? "ERROR_MAX_CAMERAS_IN_USE" :
                                        (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED ? "ERROR_CAMERA_DISABLED" :
                                                (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE ? "ERROR_CAMERA_DEVICE" :
                                                        (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE ? "ERROR_CAMERA_SERVICE" : "ERROR_UNKNOWN"))))) +
                        ")");

                device.close();
            }

            @Override
            public void onOpened(CameraDevice device)
            {
                Logger.debug("CDL.Camera2", "onOpened(" + device + ")");
                cameraDevice = device;
                openLatch.countDown();
                startPreviewIfRequested();
            }
        };

        /**
         * Catches Error as well as Exception so a failure on one frame is logged instead of ending
         * the camera thread.
         */
        private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader reader)
            {
                Logger.verbose("CDL.Camera2", "onImageAvailable(ImageReader)");
                try
                {
                    synchronized (frameLock)
                    {
                        onImageReady(reader);
                    }
                } catch (Exception ex)
                {
                    Log.e("CDL.Camera2", "Error in onPreviewFrame: ", ex);
                } catch (Error err)
                {
                    Log.e("CDL.Camera2", "Error in onPreviewFrame: ", err);
                }
            }
        };

        /**
         * Feeds focus states from partial and final capture results into handleAfState; the other
         * callbacks only log.
         */
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback()
        {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                           TotalCaptureResult result)
            {
                Logger.debug("CDL.Camera2", "onCaptureCompleted");
                super.onCaptureCompleted(session, request, result);
                handleAfState(result);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                                        CaptureFailure failure)
            {
                Logger.debug("CDL.Camera2", "onCaptureFailed");
                super.onCaptureFailed(session, request, failure);
            }

            @Override
            public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                            CaptureResult partialResult)
            {
                Logger.debug("CDL.Camera2", "onCaptureProgressed");
                super.onCaptureProgressed(session, request, partialResult);
                handleAfState(partialResult);
            }

            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId)
            {
                Logger.debug("CDL.Camera2", "onCaptureSequenceAborted");
                super.onCaptureSequenceAborted(session, sequenceId);
            }

            @Override
            public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber)
            {
                Logger.debug("CDL.Camera2", "onCaptureSequenceCompleted");
                super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            }

            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                                         long timestamp, long frameNumber)
            {
                Logger.debug("CDL.Camera2", "onCaptureStarted");
                super.onCaptureStarted(session, request, timestamp, frameNumber);
            }
        };

        /**
         * Last logged AF state; a repeat is skipped unless the state is 0, so an inactive state is
         * handled every time.
         */
        int lastAfState = -1;

        /**
         * Sends an AF trigger START capture followed by an IDLE capture, so the repeating request
         * does not keep restarting focus. It runs only while a preview is up, skips the trigger
         * while autoFocusBusy is set, and reschedules itself when repeated autofocus is on.
         */
        private Runnable autoFocusRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug("CDL.Camera2", "doAutoFocus.run()");
                if (requestBuilder != null && previewStarted)
                {
                    try
                    {
                        CaptureRequest.Builder request = requestBuilder;

                        if (!autoFocusBusy)
                        {
                            autoFocusBusy = true;

                            request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                            Logger.debug("CDL.Camera2", "CONTROL_AF_TRIGGER = CONTROL_AF_TRIGGER_START");
                            captureSession.capture(request.build(), null, cameraHandler);

                            request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                            captureSession.capture(request.build(), null, cameraHandler);
                        }

                        if (repeatAutoFocus) scheduleAutoFocus();
                    } catch (Exception exTrigger)
                    {
                        Log.e("CDL.Camera2", "mCameraDevice.autoFocus(autoFocusCallback): " + exTrigger);
                    }
                }
            }
        };

        /**
         * Passing false creates a probe with no view and no open camera, as used by
         * isCamera2Supported.
         */
        public Camera2Source(boolean showPreview)
        {
            if (showPreview) initTextureView();
        }

        /**
         * Picks the size with the smallest sum of width and height differences, e.g. for 1280 x
         * 960 among 1280 x 720 and 1920 x 1080 the differences are 240 and 760, so 1280 x 720
         * wins; empty input gives null.
         */
        private Dimensions chooseClosestSize(Size[] sizes, int width, int height)
        {
            Logger.debug("CDL.Camera2", "getClosestPreviewSize(" + width + ", " + height + ")");

            if ((sizes == null) || (sizes.length == 0)) return null;

            double closestDiff = Double.MAX_VALUE;
            Size closestSize = null;

            for (Size size : sizes)
            {
                double diff = Math.abs(size.getHeight() - height) +
                        Math.abs(size.getWidth() - width);

                if (diff < closestDiff)
                {
                    closestSize = size;
                    closestDiff = diff;
                }
            }

            if (closestSize != null)
            {
                Logger.verbose("CDL.Camera2", "getClosestPreviewSize returns size " +
                        closestSize.getWidth() + " x " + closestSize.getHeight());

                return new Dimensions(closestSize.getWidth(), closestSize.getHeight());
            }

            return null;
        }

        /**
         * Finds the size whose shape matches the aspect while keeping the wanted pixel area.
         * Aspect is height over width and is inverted when above 1.
         */
        private Dimensions chooseAspectSize(Size[] sizes, Dimensions wanted, double aspect)
        {
            Logger.debug("CDL.Camera2", "getClosestPreviewSize(" + wanted + ", " + aspect + ")");

            if ((sizes == null) || (sizes.length == 0) || (wanted == null)) return null;

            if (aspect > 1)
            {
                Log.e("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                aspect = 1 / aspect;
            }

            // Keep the wanted pixel area at the given aspect ratio
            double targetArea = wanted.width * wanted.height;
            // e.g. 1280 x 720 wanted with aspect 0.5625: area 921600, h = sqrt(921600 * 0.5625) =
            // 720, w = 720 / 0.5625 = 1280.
            int h = (int) Math.sqrt(targetArea * aspect);
            int w = (int) (h / aspect);

            return chooseClosestSize(sizes, w, h);
        }

        /**
         * Fits the camera buffer into the view when the display is rotated 90 or 270 degrees; at 0
         * or 180 the identity matrix is set, which also clears an earlier transform.
         */
        private void configureTransform(int viewWidth, int viewHeight)
        {
            Logger.debug("CDL.Camera2", "configureTransform(" + viewWidth + ", " + viewHeight + ")");

            if ((previewView == null) || (cameraPreviewSize == null)) return;

            int rotation = Utilities.displayRotation(context);

            Matrix matrix = new Matrix();

            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // Width and height are swapped because the buffer is sideways relative to the view in
            // these rotations.
            RectF bufferRect = new RectF(0, 0, cameraPreviewSize.height, cameraPreviewSize.width);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation)
            {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());

                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

                // The larger ratio makes the image cover the whole view, cropping the other axis.
                float scale = Math.max(
                        (float) viewHeight / cameraPreviewSize.height,
                        (float) viewWidth / cameraPreviewSize.width);

                matrix.postScale(scale, scale, centerX, centerY);
                // rotation is a Surface constant, so ROTATION_90 (1) gives -90 degrees and
                // ROTATION_270 (3) gives 90.
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }

            previewView.setTransform(matrix);
        }

        /**
         * Settled states clear autoFocusBusy; an inactive state in AF_MODE_AUTO starts a new
         * trigger at once, which keeps focus cycling in that mode.
         */
        private void handleAfState(CaptureResult result)
        {
            if (result.get(CaptureResult.CONTROL_AF_STATE) == null) return;

            int afState = result.get(CaptureResult.CONTROL_AF_STATE);

            if ((afState == lastAfState) && (afState != 0)) return;
            lastAfState = afState;

            String afStateDesc;
            if (afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)
            {
                afStateDesc = "afState " + afState + " active scan";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
            {
                autoFocusBusy = false;
                afStateDesc = "afState " + afState + " focused locked";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_INACTIVE)
            {
                autoFocusBusy = false;
                if (requestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_AUTO)
                {
                    autoFocusRunnable.run();
                }
                afStateDesc = "afState " + afState + " inactive";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
            {
                autoFocusBusy = false;
                afStateDesc = "afState " + afState + " not focused locked";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
            {
                autoFocusBusy = false;
                afStateDesc = "afState " + afState + " passive focused";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN)
            {
                afStateDesc = "afState " + afState + " passive scan";
            } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED)
            {
                afStateDesc = "afState " + afState + " passive unfocused";
            } else
            {
                afStateDesc = "afState " + afState + " ?";
            }

            Log.d("CDL.Camera2", afStateDesc);
        }

        /**
         * With true, optical stabilization is preferred when more than one optical mode is listed
         * and video stabilization is then turned off; otherwise video stabilization is used when
         * more than one mode exists, and the request is left unchanged if neither applies. false
         * turns both off.
         */
        private void setVideoStabilization(boolean newState)
        {
            try
            {
                if (newState)
                {
                    if (characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION).length > 1)
                    {
                        requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                        requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    } else
                    {
                        if (characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES).length <= 1)
                            return;

                        requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                        requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                    }
                } else
                {
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in setBestVideoStabilization(" + newState + "): " + ex);
            }
        }

        /**
         * FULL hardware always supports manual focus distance and LEGACY never does; for other
         * levels a minimum focus distance above 0 is required, 0 meaning a fixed-focus lens.
         * Missing values count as unsupported.
         */
        private boolean isFocusDistanceSupported(CameraCharacteristics characteristics)
        {
            try
            {
                int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) return true;
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) return false;
                return getMinFocusDistance(characteristics) > 0.0F;
            } catch (Exception e)
            {
                Log.e("CDL.Camera2", "Error in isFocusDistanceSupported:", e);
                Logger.debug("CDL.Camera2", "Focus distance not supported");
                return false;
            }
        }

        /**
         * Scans the camera's AF modes; a missing list is logged and counts as unsupported.
         */
        private boolean isAfModeSupported(int mode)
        {
            try
            {
                for (int afMode : characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES))
                {
                    if (mode == afMode)
                    {
                        Logger.debug("CDL.Camera2", "AF mode " + afModeName(afMode) + " is supported");
                        return true;
                    }
                }
            } catch (Exception exAfAvail)
            {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }

            Logger.debug("CDL.Camera2", "AF mode " + afModeName(mode) + " is not supported");
            return false;
        }

        private void logFocusCalibration()
        {
            try
            {
                int calLevel = characteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION);
                Logger.debug("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION " + calLevel);
                if (calLevel == CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED)
                    Log.w("CDL.Camera2", "Lens focus distance is uncalibrated!");
            } catch (Exception ignored)
            {
                Log.w("CDL.Camera2", "LENS_INFO_FOCUS_DISTANCE_CALIBRATION not supported");
            }
        }

        private void logAfModes()
        {
            try
            {
                for (int mode : characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES))
                {
                    Logger.debug("CDL.Camera2", "AF available mode: " + afModeName(mode));
                }
            } catch (Exception exAfModes)
            {
                Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
            }
        }

        /**
         * true only for one Build.MODEL value; stopCameraPreview then also releases the camera on
         * that model.
         */
        private boolean isCameraDeviceNexus7()
        {
            String model = Build.MODEL;
            if (model.equals("Nexus 7"))
            {
                return true;
            } else if (model.equals("Nexus 5"))
            {
                return false;
            }
            return false;
        }

        private float readMinFocusDistance()
        {
            return getMinFocusDistance(characteristics);
        }

        private boolean isFocusFixedSupported()
        {
            return isFocusDistanceSupported(characteristics);
        }

        /**
         * Re-sends the repeating request after a setting change; on failure the session is closed
         * and the preview is marked stopped so a later start rebuilds it.
         */
        private void restartRepeatingRequest()
        {
            try
            {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (CameraAccessException ex)
            {
                Log.e("CDL.Camera2", "Error in modifyCaptureSession:", ex);

                captureSession.close();
                captureSession = null;
                previewStarted = false;
            }
        }

        /**
         * Closes the device if open and then opens cameraClosed in every case, releasing any
         * openCamera or releaseCamera call that waits on it.
         */
        private synchronized void releaseCameraSynchronous()
        {
            Logger.debug("CDL.Camera2", "releaseCameraSynchronous()");

            if (cameraDevice != null)
            {
                Logger.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() starting");
                cameraDevice.close();
                Logger.debug("CDL.Camera2", "releaseCameraSynchronous(): mCameraDevice.close() finished");
                cameraDevice = null;
                streamConfigMap = null;
            }

            Logger.debug("CDL.Camera2", "releaseCameraSynchronous: mCameraIsStopping.open()");

            cameraClosed.open();
        }

        /**
         * Posts the next trigger after autoFocusDelay milliseconds on the camera thread.
         */
        private void scheduleAutoFocus()
        {
            cameraHandler.postDelayed(autoFocusRunnable, autoFocusDelay);
        }

        /**
         * Sets a 500 x 500 AF region placed at the sensor's centre point with weight 1, only when
         * the camera accepts AF regions; failures are logged and leave the request unchanged.
         */
        private void setCenterFocus()
        {
            try
            {
                Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Point center = new Point(sensor.centerX(), sensor.centerY());
                Size rectangleSize = new Size(500, 500);

                if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0)
                {
                    MeteringRectangle rectangle = new MeteringRectangle(center, rectangleSize, 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{rectangle});
                }
            } catch (Exception ex)
            {
                Log.w("CDL.Camera2", "Error in setCenterFocus: " + ex);
            }
        }

        /**
         * Diopters are inverse metres, e.g. 3.937 diopters gives 1 / 3.937 / 0.0254 = 10 inches.
         */
        private double diopterToInches(float diopters)
        {
            return 1.0 / (double) diopters / 0.0254;
        }

        /**
         * Same placement as setCenterFocus, applied to auto-exposure regions; a missing active
         * array size returns early.
         */
        private void setCenterMetering()
        {
            try
            {
                Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if (sensor == null) return;

                Point center = new Point(sensor.centerX(), sensor.centerY());
                Size rectangleSize = new Size(500, 500);

                if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0)
                {
                    MeteringRectangle rectangle = new MeteringRectangle(center, rectangleSize, 1);
                    requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{rectangle});
                }
            } catch (Exception ex)
            {
                Log.w("CDL.Camera2", "Error in setCenterMetering(): " + ex);
            }
        }

        /**
         * e.g. 10 inches: 10 * 0.0254 = 0.254 m, so 1 / 0.254 = 3.937 diopters.
         */
        private float inchesToDiopters(double inches)
        {
            return (float) (1.0 / (inches * 0.0254));
        }

        /**
         * Stops captures, closes the session and closes the ImageReader under frameLock, so it
         * cannot close while onImageReady is reading an image.
         */
        private void stopCameraPreviewSynchronous()
        {
            Logger.debug("CDL.Camera2", "stopCameraPreviewSynchronous()");

            previewStarted = false;

            if (captureSession != null)
            {
                try
                {
                    // Some devices need in-flight captures aborted before stopping, as decided by
                    // DeviceChecks.
                    if (DeviceChecks.needsAbortCaptures())
                    {
                        Logger.debug("CDL.Camera2", "mCaptureSession.abortCaptures()");
                        captureSession.abortCaptures();
                    }
                    captureSession.stopRepeating();
                } catch (CameraAccessException ex)
                {
                    Log.e("CDL.Camera2", "Error in stopCameraPreviewSynchronous():", ex);
                }
                captureSession.close();
                captureSession = null;
            }

            synchronized (frameLock)
            {
                if (imageReader != null)
                {
                    imageReader.close();
                    Logger.debug("CDL.Camera2", "mImageReader.close() finished");
                    imageReader = null;
                }
            }
        }

        /**
         * Returns the lens minimum focus distance in diopters, or 0 when it is missing.
         */
        private float getMinFocusDistance(CameraCharacteristics characteristics)
        {
            try
            {
                return characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception ignored)
            {
                Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                return 0.0F;
            }
        }

        /**
         * Maps a CONTROL_AWB_MODE_* name to its request value; any other name, including
         * Camera1-style mode strings, gives auto.
         */
        int awbModeValue(String mode)
        {
            if (mode.equals("CONTROL_AWB_MODE_OFF"))
                return CaptureRequest.CONTROL_AWB_MODE_OFF;
            else if (mode.equals("CONTROL_AWB_MODE_AUTO"))
                return CaptureRequest.CONTROL_AWB_MODE_AUTO;
            else if (mode.equals("CONTROL_AWB_MODE_INCANDESCENT"))
                return CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
            else if (mode.equals("CONTROL_AWB_MODE_FLUORESCENT"))
                return CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
            else if (mode.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT"))
                return CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            else if (mode.equals("CONTROL_AWB_MODE_DAYLIGHT"))
                return CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
            else if (mode.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT"))
                return CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            else if (mode.equals("CONTROL_AWB_MODE_TWILIGHT"))
                return CaptureRequest.CONTROL_AWB_MODE_TWILIGHT;
            else if (mode.equals("CONTROL_AWB_MODE_SHADE"))
                return CaptureRequest.CONTROL_AWB_MODE_SHADE;
            else return CaptureRequest.CONTROL_AWB_MODE_AUTO;
        }

        /**
         * Turns auto exposure on and applies exposureCompensation; cameras with a 0..0 range or no
         * positive step are left unchanged.
         */
        public void setExposureCompensation()
        {
            try
            {
                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                int minCompensation = range.getLower();
                int maxCompensation = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();

                float step = getExposureStep();

                if (maxCompensation == 0 && minCompensation == 0 || step <= 0.0F) return;

                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);

                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in setExposureCompensation(): " + ex);
            }
        }

        /**
         * Turns auto exposure off and sets the fixed time; it does nothing when the camera reports
         * no exposure time range.
         */
        public void setFixedExposureTime()
        {
            try
            {
                if (!hasExposureTimeRange()) return;

                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, fixedExposureTime);

                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in setFixedExposureTime(): " + ex);
            }
        }

        /**
         * Locking sets the AWB mode and re-sends the request; unlocking only clears the flag and
         * leaves the current request unchanged.
         */
        public void setWhiteBalance(boolean enable, String mode)
        {
            try
            {
                if (!enable)
                {
                    whiteBalanceLocked = false;
                    return;
                }

                whiteBalanceLocked = true;
                whiteBalanceMode = mode;

                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, awbModeValue(mode));
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                if (repeatAutoFocus) scheduleAutoFocus();
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in setting the White Balance: " + ex);
            }
        }

        String afModeName(int mode)
        {
            if (mode == CaptureRequest.CONTROL_AF_MODE_OFF) return "CONTROL_AF_MODE_OFF";
            else if (mode == CaptureRequest.CONTROL_AF_MODE_AUTO) return "CONTROL_AF_MODE_AUTO";
            else if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                return "CONTROL_AF_MODE_CONTINUOUS_PICTURE";
            else if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                return "CONTROL_AF_MODE_CONTINUOUS_VIDEO";
            else if (mode == CaptureRequest.CONTROL_AF_MODE_EDOF) return "CONTROL_AF_MODE_EDOF";
            else if (mode == CaptureRequest.CONTROL_AF_MODE_MACRO) return "CONTROL_AF_MODE_MACRO";
            else return "UNKNOWN";
        }

        /**
         * Builds the view, installs the texture listener and opens the camera right away; the
         * preview itself starts when both the camera and the texture are ready.
         */
        void initTextureView()
        {
            getCameraPreview();
            previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
            {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
                {
                    // Records the view size, picks a preview size and transform, then starts a
                    // preview requested earlier.
                    Log.e("CDL.Camera2", "onSurfaceTextureAvailable " + width + " x " + height);
                    surfaceSize = new Dimensions(width, height);
                    configurePreviewSize();
                    configureTransform(width, height);
                    startPreviewIfRequested();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
                {
                    // Clearing both sizes makes the next texture compute them again; the preview
                    // is stopped on the thread keepCameraOpen selects.
                    Log.e("CDL.Camera2", "onSurfaceTextureDestroyed");
                    cameraPreviewSize = null;
                    surfaceSize = null;
                    stopCameraPreview(owner().keepCameraOpen);
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
                {
                    Log.e("CDL.Camera2", "onSurfaceTextureSizeChanged " + width + " x " + height);
                    configureTransform(width, height);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture)
                {
                }
            });
            openCamera();
        }

        /**
         * Takes the newest image and, when decoding is on, copies its Y plane and posts one
         * decode. Each acquired image is closed on every path, since the reader holds only one and
         * would stop delivering otherwise.
         */
        void onImageReady(ImageReader reader)
        {
            Logger.verbose("CDL.Camera2", "onPreviewFrame()");

            Image image;
            try
            {
                image = reader.acquireNextImage();
            } catch (Exception exImage)
            {
                Log.e("CDL.Camera2", "Could not acquire image: " + exImage);
                return;
            }

            if (!decodingEnabled)
            {
                image.close();
                Logger.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            final int w = image.getWidth();
            final int h = image.getHeight();

            Logger.verbose("CDL.Camera2", "onPreviewFrame(" + w + " x " + h + ")");

            Image.Plane[] planes = image.getPlanes();
            // The row stride is passed along because Y rows may be padded past the image width.
            final int rowStride = planes[0].getRowStride();
            int pixelsInFrame = planes[0].getBuffer().capacity();

            // The Y plane may include row padding, so the buffer may be larger than w * h
            if ((frameBytes == null) || (frameBytes.length != pixelsInFrame))
            {
                // Sized to the whole Y buffer, padding included, and reused while that size stays
                // the same.
                frameBytes = new byte[pixelsInFrame];
            }

            planes[0].getBuffer().get(frameBytes, 0, pixelsInFrame);

            if ((frameBuffer == null) || (frameBuffer.capacity() != pixelsInFrame))
            {
                frameBuffer = ByteBuffer.allocateDirect(pixelsInFrame);
            }

            // The copy happens only when a new frame is wanted, so the buffer of a decode still in
            // progress is kept.
            if (frameRequested == 1)
            {
                frameBuffer.rewind();
                frameBuffer.put(frameBytes);
                frameBuffer.rewind();
            }

            image.close();

            // Checked again because stopDecoding can run on another thread while the frame was
            // being copied.
            if (!decodingEnabled)
            {
                Logger.verbose("CDL.Camera2", "onPreviewFrame dropping frame while decoding is disabled");
                return;
            }

            if (frameRequested == 1)
            {
                frameRequested = 0;

                if (autoRefocus)
                {
                    // After 20 frames without a decode, switches to AF_MODE_AUTO and triggers
                    // focus, then re-sends the request with captureCallback so focus states are
                    // tracked.
                    if (framesSinceAutoFocus >= 20)
                    {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        autoFocusRunnable.run();
                        try
                        {
                            captureSession.setRepeatingRequest(requestBuilder.build(),
                                    captureCallback, cameraHandler);
                            captureSession.capture(requestBuilder.build(),
                                    captureCallback, cameraHandler);
                        } catch (Exception ex)
                        {
                            Logger.verbose("CDL.Camera2", "onPreview Frame error in Autofocus reset by count");
                        }
                    }
                    framesSinceAutoFocus++;
                }

                // Width, height and stride are captured as finals because the next image may
                // differ by the time the decode runs.
                decoderHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        owner().decodeFrame(frameBuffer, w, h, rowStride);
                    }
                });
            }
        }

        /**
         * Asks every camera whether it supports a manual focus distance and returns true at the
         * first that does; access errors return false.
         */
        boolean hasFocusCamera()
        {
            if (cameraManager == null)
            {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }

            try
            {
                CameraManager manager = cameraManager;
                if (manager != null)
                {
                    for (String id : manager.getCameraIdList())
                    {
                        if (isFocusDistanceSupported(cameraManager.getCameraCharacteristics(id))) return true;
                    }
                }
            } catch (CameraAccessException e)
            {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Needs both the stream configuration from openCamera and the view size from the texture
         * callback, so whichever arrives last computes the size; a size that is already set is
         * kept until cleared.
         */
        void configurePreviewSize()
        {
            if (streamConfigs == null)
            {
                Log.e("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
                return;
            }

            if ((surfaceSize != null) && (cameraPreviewSize == null))
            {
                Dimensions wanted = currentSizeOfDecoderVideo();
                Dimensions oriented = Utilities.orientedSize(surfaceSize, cameraSource);

                // Aspect is the height-over-width ratio of the view after orientation;
                // chooseAspectSize inverts it if it is above 1.
                double aspect = oriented.height * 1.0 / oriented.width;

                cameraPreviewSize = chooseAspectSize(
                        streamConfigs.getOutputSizes(SurfaceTexture.class), wanted, aspect);

                if (cameraPreviewSize != null)
                {
                    previewHeight = cameraPreviewSize.height;
                    previewWidth = cameraPreviewSize.width;
                } else
                {
                    previewHeight = wanted.height;
                    previewWidth = wanted.width;
                }

                // The layout request runs on the main thread so Camera2Preview.onMeasure uses the
                // new size.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        previewView.requestLayout();
                    }
                });
            }
        }

        /**
         * Only records the mode when supported; it is applied the next time the capture session is
         * configured.
         */
        @Override
        public boolean setFocus(FocusMode newFocusMode)
        {
            if (hasFocusMode(newFocusMode))
            {
                focusMode = newFocusMode;
                return true;
            }

            return false;
        }

        @Override
        public Dimensions getPreviewSize()
        {
            return cameraPreviewSize;
        }

        /**
         * Lists SurfaceHolder output sizes; before the camera is opened streamConfigs is null,
         * which is caught and gives an empty list.
         */
        @Override
        public List<Dimensions> getSupportedResolutions()
        {
            List<Dimensions> sizes = new ArrayList<>();

            try
            {
                for (Size s : streamConfigs.getOutputSizes(SurfaceHolder.class))
                {
                    sizes.add(new Dimensions(s.getWidth(), s.getHeight()));
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Could not retrieve the list of Camera2 preview sizes supported: " + ex);
            }

            return sizes;
        }

        /**
         * Opens the first camera facing the requested way and waits up to 5 s for the outcome. It
         * refuses to run on the camera thread, because the open callbacks arrive there and the
         * wait would block them.
         */
        @Override
        public boolean openCamera()
        {
            Logger.debug("CDL.Camera2", "openCamera()");

            // Waits up to 5 s for a pending release to open cameraClosed; on timeout it logs and
            // continues.
            if (!cameraClosed.block(5000L))
                Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");

            if (cameraDevice != null) return true;

            if (Thread.currentThread() == cameraThread)
            {
                throw new RuntimeException("openCamera() called on background thread!");
            }

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) return false;

            try
            {
                for (String cameraId : cameraManager.getCameraIdList())
                {
                    characteristics = cameraManager.getCameraCharacteristics(cameraId);

                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // Cameras without a facing value, or facing the other way, are skipped; the
                    // first match is the only one tried.
                    if (facing == null
                            || (cameraFacing == CameraFacing.FrontFacing &&
                            facing != CameraCharacteristics.LENS_FACING_FRONT)
                            || (cameraFacing == CameraFacing.BackFacing &&
                            facing != CameraCharacteristics.LENS_FACING_BACK))
                    {
                        continue;
                    }

                    int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                        Logger.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is FULL");
                    else if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                        Logger.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LEGACY");
                    else if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                        Logger.debug("CDL.Camera2", "INFO_SUPPORTED_HARDWARE_LEVEL is LIMITED");

                    openLatch = new CountDownLatch(1);

                    // A missing permission throws, which the catch below turns into a logged
                    // false.
                    if (Build.VERSION.SDK_INT >= 23
                            && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0)
                    {
                        throw new SecurityException("Requires CAMERA permission to be granted.");
                    }

                    cameraManager.openCamera(cameraId, stateCallback, cameraHandler);

                    // The stream configuration is read before waiting so configurePreviewSize can
                    // use it straight away.
                    streamConfigs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    streamConfigMap = streamConfigs;
                    configurePreviewSize();

                    Logger.debug("CDL.Camera2", "Waiting for camera to open...");
                    openLatch.await(5000L, TimeUnit.MILLISECONDS);
                    return cameraDevice != null;
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in openCamera: " + ex);
            }

            return false;
        }

        /**
         * Crops the sensor around its centre by the zoom factor, e.g. a 4000 x 3000 array at 2.0
         * gives Rect(1000, 750, 3000, 2250). Turning zoom off only clears the flag; the crop stays
         * in the current request.
         */
        @Override
        public void setZoom(boolean newZoomState, float newZoomLevel)
        {
            if (!newZoomState)
            {
                zoomEnabled = newZoomState;
                return;
            }

            try
            {
                zoomEnabled = true;
                zoomLevel = newZoomLevel;
                Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                if (sensorSize == null)
                {
                    return;
                }

                int croppedWidth = (int) (sensorSize.right / newZoomLevel);
                int croppedHeight = (int) (sensorSize.bottom / newZoomLevel);
                int cropLeft = (sensorSize.right - croppedWidth) / 2;
                int cropTop = (sensorSize.bottom - croppedHeight) / 2;

                Rect zoom = new Rect(cropLeft, cropTop,
                        croppedWidth + cropLeft, croppedHeight + cropTop);

                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoom);
                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + ex);
            }
        }

        /**
         * Removes queued decodes; one that is already running finishes and decodeFrame discards
         * its result.
         */
        @Override
        public void stopDecoding()
        {
            Logger.debug("CDL.Camera2", "stopDecoding()");
            frameRequested = 0;
            decodingEnabled = false;
            if (decoderHandler != null)
            {
                decoderHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Returns the maximum digital zoom factor, or -1 when it cannot be read.
         */
        @Override
        public float getMaxZoom()
        {
            try
            {
                return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in setting Camera Zoom: " + ex);
                return -1.0F;
            }
        }

        /**
         * Returns {min, max} compensation steps, or null when unavailable.
         */
        public int[] getExposureCompensationRange()
        {
            try
            {
                Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                if (range == null) return null;
                return new int[]{range.getLower(), range.getUpper()};
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in getExposureCompensationRange(): " + ex);
                return null;
            }
        }

        @Override
        public boolean isZoomSupported()
        {
            try
            {
                return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) > 0.0F;
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in seeing if Zoom is Supported: " + ex);
                return false;
            }
        }

        /**
         * Size of one compensation step in EV, or 0 when unavailable, which makes
         * setExposureCompensation skip.
         */
        public float getExposureStep()
        {
            try
            {
                return characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in getExposureStep(): " + ex);
                return 0.0F;
            }
        }

        /**
         * Arms frame copying and starts the decoder thread if needed; the preview must already be
         * running for frames to arrive.
         */
        @Override
        public void startDecoding()
        {
            Logger.debug("CDL.Camera2", "startDecoding()");
            decodingEnabled = true;
            frameRequested = 1;
            if (decoderHandler == null)
            {
                startDecodeThread();
            }
        }

        /**
         * Returns {min, max} exposure time, or null when unavailable.
         */
        public long[] getExposureTimeRange()
        {
            try
            {
                Range<Long> range = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                if (range == null) return null;
                return new long[]{range.getLower(), range.getUpper()};
            } catch (Exception ex)
            {
                Log.e("CDL.Camera2", "Error in getFixedExposureTimeRange(): " + ex);
                return null;
            }
        }

        /**
         * Creates the TextureView on first use so it can be added to a layout before the camera
         * opens.
         */
        @Override
        public View getCameraPreview()
        {
            if (previewView == null)
            {
                previewView = new Camera2Preview(context);
            }

            return previewView;
        }

        /**
         * The package-manager flash feature is checked first, with the camera's flash flag as the
         * fallback.
         */
        @Override
        public boolean hasTorch()
        {
            return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")
                    || characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }

        /**
         * Scans all cameras for the requested facing; any access error gives false.
         */
        @Override
        public boolean hasCameraType(CameraFacing type)
        {
            try
            {
                for (String id : cameraManager.getCameraIdList())
                {
                    Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (facing != null)
                    {
                        if (type == CameraFacing.FrontFacing && facing == CameraCharacteristics.LENS_FACING_FRONT)
                            return true;
                        if (type == CameraFacing.BackFacing && facing == CameraCharacteristics.LENS_FACING_BACK)
                            return true;
                    }
                }
            } catch (Exception ignored)
            {
            }
            return false;
        }

        /**
         * Starts the preview once the camera, view, preview size and surface texture all exist; a
         * missing piece returns early with previewRequested set, and the callback that supplies it
         * restarts this method.
         */
        @Override
        public void startCameraPreview()
        {
            synchronized (this)
            {
                Logger.debug("CDL.Camera2", "startCameraPreview()");

                previewRequested = true;
                // A failed open is retried once before giving up.
                if (!openCamera())
                {
                    Log.e("CDL.Camera2", "startCameraPreview(): could not open camera!");
                    if (!openCamera()) return;
                }

                if (previewView == null)
                {
                    Log.e("CDL.Camera2", "startCameraPreview(): mCameraPreview is null!");
                    return;
                }

                if (cameraPreviewSize == null)
                {
                    Logger.debug("CDL.Camera2", "startCameraPreview(): camera preview size not yet known");
                    configurePreviewSize();
                    return;
                }

                if (previewView.getSurfaceTexture() == null)
                {
                    Logger.debug("CDL.Camera2", "startCameraPreview(): surface texture not yet created");
                    return;
                }

                if (previewStarted)
                {
                    Logger.debug("CDL.Camera2", "startCameraPreview(): preview already started!");
                    return;
                }
                // Set before the asynchronous session setup so a second call returns early; the
                // failure paths clear it again.
                previewStarted = true;

                try
                {
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    SurfaceTexture texture = previewView.getSurfaceTexture();

                    Logger.debug("CDL.Camera2", "texture.setDefaultBufferSize(" +
                            cameraPreviewSize.width + ", " + cameraPreviewSize.height + ");");

                    texture.setDefaultBufferSize(cameraPreviewSize.width, cameraPreviewSize.height);

                    Surface previewSurface = new Surface(texture);
                    requestBuilder.addTarget(previewSurface);

                    // The reader size keeps the preview's aspect and area, chosen from the YUV
                    // output sizes.
                    double aspect = cameraPreviewSize.height * 1.0 / cameraPreviewSize.width;
                    Dimensions readerSize = chooseAspectSize(streamConfigs.getOutputSizes(ImageFormat.YUV_420_888),
                            cameraPreviewSize, aspect);

                    if (readerSize != null)
                    {
                        previewSize = readerSize;

                        // maxImages is 1, so onImageReady must close each image before the next
                        // can be acquired.
                        imageReader = ImageReader.newInstance(readerSize.width, readerSize.height,
                                ImageFormat.YUV_420_888, 1);
                        imageReader.setOnImageAvailableListener(imageListener, cameraHandler);
                        requestBuilder.addTarget(imageReader.getSurface());

                        Logger.debug("CDL.Camera2", "surfacePreviewSize(" +
                                cameraPreviewSize.width + ", " + cameraPreviewSize.height + ");");
                        Logger.debug("CDL.Camera2", "imageReaderSize(" +
                                readerSize.width + ", " + readerSize.height + ");");

                        Logger.debug("CDL.Camera2", "startCameraPreview(): Creating capture session");
                        cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                                new CameraCaptureSession.StateCallback()
                                {
                                    @Override
                                    public void onActive(CameraCaptureSession session)
                                    {
                                        Logger.debug("CDL.Camera2", "onActive(" + session + ")");
                                        super.onActive(session);
                                    }

                                    @Override
                                    public void onClosed(CameraCaptureSession session)
                                    {
                                        Logger.debug("CDL.Camera2", "onClosed(" + session + ")");
                                        super.onClosed(session);
                                    }

                                    @Override
                                    public void onConfigureFailed(CameraCaptureSession session)
                                    {
                                        Log.e("CDL.Camera2", "onConfigureFailed(" + session + ")");
                                        // Clearing the flag lets a later start try again.
                                        previewStarted = false;
                                    }

                                    @Override
                                    public void onConfigured(CameraCaptureSession session)
                                    {
                                        Logger.debug("CDL.Camera2", "onConfigured(CameraCaptureSession)");

                                        // The device may have been released while the session was
                                        // configuring.
                                        if (cameraDevice == null)
                                        {
                                            Logger.debug("CDL.Camera2", "onConfigured(): exiting because mCameraDevice is null");
                                            return;
                                        }

                                        // A stop during configuration wins: the session is not
                                        // kept and no request is sent.
                                        if (!previewStarted)
                                        {
                                            Logger.debug("CDL.Camera2", "onConfigured(): exiting because preview is stopped");
                                            return;
                                        }

                                        captureSession = session;
                                        try
                                        {
                                            // Largest diopter value the lens can focus at, used
                                            // below to clamp fixed focus.
                                            float minFocusDistance = readMinFocusDistance();
                                            Logger.debug("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE " + minFocusDistance);

                                            logFocusCalibration();
                                            logAfModes();

                                            setCenterFocus();
                                            setCenterMetering();
                                            setVideoStabilization(true);

                                            FocusMode newFocusMode = focusMode;

                                            requestBuilder.set(CaptureRequest.FLASH_MODE,
                                                    torchOn
                                                            ? CaptureRequest.FLASH_MODE_TORCH
                                                            : CaptureRequest.FLASH_MODE_OFF);

                                            setZoom(owner().zoomEnabled, zoomLevel);
                                            setWhiteBalance(owner().whiteBalanceLocked, whiteBalanceMode);
                                            Log.i("Camera Running", "Camera2");

                                            // The default is the range sum divided by 3, e.g.
                                            // 100000 and 300000000 give 100033333; the stored
                                            // preference overrides it, and values outside the
                                            // range are clamped to its ends.
                                            if (useFixedExposure)
                                            {
                                                long middle = (getExposureTimeRange()[0] + getExposureTimeRange()[1]) / 3L;
                                                fixedExposureTime = preferences.getLong("custom_exposure_val", middle);

                                                if (fixedExposureTime <= getExposureTimeRange()[0])
                                                    owner().fixedExposureTime = getExposureTimeRange()[0];
                                                else if (fixedExposureTime >= getExposureTimeRange()[1])
                                                    owner().fixedExposureTime = getExposureTimeRange()[1];
                                                setFixedExposureTime();
                                            } else
                                            {
                                                // The stored compensation is clamped to the camera's
                                                // range before it is applied.
                                                exposureCompensation = preferences.getInt("custom_exposure_comp_val", 0);
                                                if (exposureCompensation <= getExposureCompensationRange()[0])
                                                    owner().exposureCompensation = getExposureCompensationRange()[0];
                                                else if (exposureCompensation >= getExposureCompensationRange()[1])
                                                    owner().exposureCompensation = getExposureCompensationRange()[1];
                                                setExposureCompensation();
                                            }

                                            // Repeated autofocus takes priority: AF_MODE_AUTO with
                                            // a trigger and tracked captures, skipping the
                                            // focus-mode handling below.
                                            if (repeatAutoFocus)
                                            {
                                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                                        CaptureRequest.CONTROL_AF_MODE_AUTO);

                                                autoFocusRunnable.run();

                                                captureSession.setRepeatingRequest(requestBuilder.build(),
                                                        captureCallback, owner().cameraHandler);
                                                captureSession.capture(requestBuilder.build(),
                                                        captureCallback, owner().cameraHandler);
                                                return;
                                            }

                                            // Fixed focus turns AF off and uses the smaller of the
                                            // requested diopters and the lens minimum, e.g. 10
                                            // inches is 3.94 diopters; with a 2-diopter lens 2 is
                                            // used, about 19.7 inches. Without manual focus
                                            // support it falls back to auto.
                                            if (newFocusMode == FocusMode.Focus_Fix)
                                            {
                                                if (isFocusFixedSupported())
                                                {
                                                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                                            CaptureRequest.CONTROL_AF_MODE_OFF);
                                                    Logger.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_OFF");

                                                    float diopter = Math.min(
                                                            inchesToDiopters(owner().focusDistance), minFocusDistance);

                                                    double inches = diopterToInches(diopter);
                                                    requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, diopter);
                                                    Logger.debug("CDL.Camera2", "LENS_FOCUS_DISTANCE = " +
                                                            diopter + " diopters (" + inches + " inches)");
                                                } else newFocusMode = FocusMode.Focus_Auto;
                                            }

                                            // Continuous picture is preferred, then continuous
                                            // video; if neither exists the template's AF mode
                                            // stays.
                                            if (newFocusMode == FocusMode.Focus_Auto)
                                            {
                                                if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
                                                {
                                                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                                    Logger.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_PICTURE");
                                                } else if (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO))
                                                {
                                                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                                                    Logger.debug("CDL.Camera2", "CONTROL_AF_MODE = CONTROL_AF_MODE_CONTINUOUS_VIDEO");
                                                }
                                            }

                                            // The repeating request runs without a callback; the
                                            // single capture with callback records the first focus
                                            // state.
                                            captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                                            captureSession.capture(requestBuilder.build(), captureCallback, owner().cameraHandler);
                                        } catch (CameraAccessException ex)
                                        {
                                            Log.e("CDL.Camera2", "Error in startCameraPreview:", ex);
                                            captureSession.close();
                                            captureSession = null;
                                            previewStarted = false;
                                        }
                                    }

                                    @Override
                                    public void onReady(CameraCaptureSession session)
                                    {
                                        Logger.debug("CDL.Camera2", "onReady(" + session + ")");
                                        super.onReady(session);
                                    }
                                }, cameraHandler);
                    }
                } catch (Exception ex)
                {
                    Log.e("CDL.Camera2", "Error in startCameraPreview:", ex);
                    previewStarted = false;
                }
            }
        }

        /**
         * Stops the preview and starts one release at a time; block(1) returns almost at once and
         * tells whether a release is already pending. keepCameraOpen, not the argument, chooses
         * between a synchronous and a background release.
         */
        @Override
        public synchronized void releaseCamera(boolean synchronous)
        {
            Logger.debug("CDL.Camera2", "releaseCamera(synchronous " + synchronous + ")");

            stopCameraPreview(keepCameraOpen);

            Logger.debug("CDL.Camera2", "releaseCamera(): mCameraIsStopping.block(1)");
            if (!cameraClosed.block(1L))
            {
                Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            cameraClosed.close();

            if (keepCameraOpen)
            {
                releaseCameraSynchronous();
                return;
            }

            Logger.debug("CDL.Camera2", "releaseCamera(): runInBackground releaseCameraSynchronous()");
            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    releaseCameraSynchronous();
                }
            });
        }

        public boolean hasExposureTimeRange()
        {
            return getExposureTimeRange() != null && getExposureTimeRange().length == 2;
        }

        /**
         * Combines sensor orientation and display rotation; the front camera is mirrored. e.g. a
         * back sensor at 90 with display 0 gives 90, and a front sensor at 270 with display 0
         * gives 90.
         */
        @Override
        public int getDisplayOrientation()
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (wm == null) return 0;

            int degrees = 0;
            switch (wm.getDefaultDisplay().getRotation())
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int rotation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Logger.debug("CDL.Camera2", "Camera rotation " + rotation);
            Logger.debug("CDL.Camera2", "Display rotation " + degrees);

            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
            {
                rotation = (rotation + degrees) % 360;
                rotation = (360 - rotation) % 360;  // compensate the mirror
            } else
            { // back-facing
                rotation = (rotation - degrees + 360) % 360;
            }

            return rotation;
        }

        /**
         * Switching facing stops decoding and the preview, releases the device on this thread,
         * reopens with the new facing and restarts whatever was running; the same facing only
         * reassigns the field.
         */
        @Override
        public boolean setCameraType(CameraFacing newCameraType)
        {
            if (!hasCameraType(newCameraType)) return false;

            if (cameraFacing != newCameraType)
            {
                boolean wasDecoding = decodingEnabled;
                boolean wasStarted = previewRequested || previewStarted;

                stopDecoding();
                stopCameraPreview(true);
                releaseCameraSynchronous();
                cameraFacing = newCameraType;

                if (!openCamera()) return false;
                if (wasStarted) startCameraPreview();
                if (wasDecoding) startDecoding();

                return true;
            }

            cameraFacing = newCameraType;
            return true;
        }

        /**
         * The flag is stored either way; the request is re-sent only while a capture session
         * exists.
         */
        @Override
        public void setTorch(boolean newTorchState)
        {
            Logger.debug("CDL.Camera2", "setTorch(" + newTorchState + ")");

            torchOn = newTorchState;
            if (captureSession != null)
            {
                requestBuilder.set(CaptureRequest.FLASH_MODE,
                        torchOn
                                ? CaptureRequest.FLASH_MODE_TORCH
                                : CaptureRequest.FLASH_MODE_OFF);
                restartRepeatingRequest();
            }
        }

        /**
         * Fixed focus needs manual focus distance; auto needs any of continuous picture,
         * continuous video or auto; other modes are unsupported.
         */
        @Override
        public boolean hasFocusMode(FocusMode newFocusMode)
        {
            if (newFocusMode == FocusMode.Focus_Fix)
            {
                return isFocusFixedSupported();
            }
            return newFocusMode == FocusMode.Focus_Auto
                    && (isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    || isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                    || isAfModeSupported(CaptureRequest.CONTROL_AF_MODE_AUTO));
        }

        /**
         * A new resolution clears the preview size so it is computed again for the next preview; a
         * running preview is not restarted.
         */
        @Override
        public void setDecoderResolution(Resolution res)
        {
            Logger.debug("CDL.Camera2", "setDecoderResolution(" + res + ")");
            if (decoderResolution != res)
            {
                cameraPreviewSize = null;
            }
            decoderResolution = res;
        }

        @Override
        public String getFocusModeName()
        {
            switch (focusMode)
            {
                case Focus_Auto:
                    return "auto";

                case Focus_Fix:
                    return "fixed";

                case Focus_Far:
                    return "far_auto";

                default:
                    return "unknown";
            }
        }

        /**
         * previewRequested is cleared even when no preview runs, so a start waiting for a surface
         * is cancelled.
         */
        @Override
        public synchronized void stopCameraPreview(boolean synchronous)
        {
            Logger.debug("CDL.Camera2", "stopCameraPreview(synchronous " + synchronous + ")");

            previewRequested = false;
            if (!previewStarted)
            {
                Logger.debug("CDL.Camera2", "stopCameraPreview: mPreviewStarted is false, returning");
                return;
            }
            previewStarted = false;

            stopDecoding();

            if (synchronous)
            {
                stopCameraPreviewSynchronous();
                return;
            }

            Logger.debug("CDL.Camera2", "stopCameraPreview: runInBackground stopCameraPreviewSynchronous");
            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    stopCameraPreviewSynchronous();
                }
            });

            // On one device model the camera is also released after stopping the preview.
            if (isCameraDeviceNexus7())
                releaseCamera(synchronous);
        }

        public class Camera2Preview extends TextureView
        {
            private Camera2Preview(Context c)
            {
                super(c);
                Logger.debug("CDL.CameraPreview", "CameraPreview(Context)");
            }

            /**
             * Enlarges the view to cover its space while keeping the camera aspect, centres it by
             * translation and sets the visible part as the region of interest. e.g. view 1080 x
             * 1800 with image 720 x 1280 gives 1080 x 1920, ty -60, and a visible rectangle near
             * (0, 40, 720, 1200).
             */
            @Override
            @SuppressLint("DrawAllocation")
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                Logger.debug("CDL.CameraPreview", "onMeasure()");

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int w0 = getMeasuredWidth();
                int h0 = getMeasuredHeight();

                Logger.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + w0 + " x " + h0);

                Dimensions s = Utilities.orientedSize(cameraPreviewSize, cameraSource);

                if (s != null)
                {
                    int w2 = s.width;
                    int h2 = s.height;

                    Logger.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + w2 + " x " + h2);

                    int w1;
                    int h1;

                    // Fill the view while keeping the camera aspect ratio
                    if (w0 * h2 < h0 * w2)
                    {
                        // The view is wider relative to its height than the image, so the image
                        // width is scaled up to fill it.
                        w1 = h0 * w2 / h2;
                        h1 = h0;
                    } else
                    {
                        w1 = w0;
                        h1 = w0 * h2 / w2;
                    }

                    setMeasuredDimension(w1, h1);
                    Logger.debug("CDL.CameraPreview", "onMeasure: window final size: " + w1 + " x " + h1);

                    float tx = (w0 - w1) / 2f;
                    float ty = (h0 - h1) / 2f;

                    Logger.debug("CDL.CameraPreview",
                            String.format(Locale.getDefault(), "onMeasure: offset %f %f", tx, ty));

                    setTranslationX(tx);
                    setTranslationY(ty);

                    // Map the visible part of the view back to image coordinates
                    double scale = h2 * 1.0 / h1;
                    // Scale converts view pixels to image pixels, so the negative offset becomes
                    // the visible rectangle's corner in image coordinates.
                    Rect mf = new Rect((int) (-tx * scale), (int) (-ty * scale),
                            (int) (w0 * scale), (int) (h0 * scale));

                    Rect ml = Utilities.orientedRect(mf, cameraSource);

                    setDefaultRegionOfInterest(ml.left, ml.top, ml.right, ml.bottom);
                }
            }
        }

        /**
         * Gives anonymous classes inside the source an explicit reference to the outer object.
         */
        final SharedDecoder owner()
        {
            return SharedDecoder.this;
        }
    }

    /**
     * Camera1 back end: opens the device on the camera thread, shows frames in a SurfaceView and
     * copies the luminance bytes of each NV21 preview frame for decoding. cameraLock serialises
     * parameter changes, frame copying and release.
     */
    private class Camera1Source implements CameraSource, Camera.PreviewCallback
    {
        private Camera activeCamera;
        private Camera1Preview preview;
        private int cameraId;
        private List<String> flashModes;
        private byte[] frameBytes;
        private ByteBuffer frameBuffer;
        private final Object cameraLock = new Object();
        private List<String> focusModes = null;
        /**
         * Set when autoFocus is called so stopCameraPreview knows to cancel it; cleared by the
         * focus callback and when the preview stops.
         */
        private boolean autoFocusRunning = false;

        private Runnable autoFocusRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug("CDL.Camera1", "doAutoFocus.run()");
                startAutoFocus();
            }
        };

        /**
         * Clears the running flag and, in repeat mode, posts the next trigger after autoFocusDelay
         * on the camera thread.
         */
        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
        {
            @Override
            public void onAutoFocus(boolean success, Camera camera)
            {
                autoFocusRunning = false;
                Logger.debug("CDL.Camera1", "onAutoFocus(success " + success + ")");
                if (repeatAutoFocus) owner().postBackgroundDelayed(autoFocusRunnable, autoFocusDelay);
            }
        };

        /**
         * Opens the camera if its focus modes are not yet known; any failure counts as
         * unsupported.
         */
        private boolean supportsFocusMode(String mode)
        {
            try
            {
                if (focusModes == null && !openCamera()) return false;

                for (String s : focusModes)
                {
                    if (s.equals(mode)) return true;
                }
            } catch (Exception exOpen)
            {
                Log.e("CDL.Camera1", "Error in hasFocusMode(" + mode + "): " + exOpen);
            }

            return false;
        }

        /**
         * Uses vendor parameters; a camera without the "ois-supported" key throws from equals,
         * which is caught and leaves the parameters unchanged.
         */
        private void setOis(boolean newState)
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();
                if (p.get("ois-supported").equals("true"))
                {
                    if (newState) p.set("ois", "still");
                    else p.set("ois", 0);
                }
                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setOIS(" + newState + "): " + ex);
            }
        }

        /**
         * false for three model and API combinations and true for every other device, so
         * stopCameraPreview also releases the camera on most devices.
         */
        private boolean isWorkaroundDevice()
        {
            String model = Build.MODEL;

            if (model.equals("Nexus 5") && Build.VERSION.SDK_INT >= 22)
            {
                return true;
            } else if (model.equals("Nexus 5") && Build.VERSION.SDK_INT <= 21)
            {
                return false;
            } else if (model.equals("SAMSUNG-SM-G900A"))
            {
                return false;
            } else if (model.equals("SAMSUNG-SM-G920A"))
            {
                return false;
            } else if (model.equals("HP Pro Slate 8"))
            {
                return true;
            } else return true;
        }

        /**
         * Applies a focus mode and starts autofocus, which returns quickly unless the mode is
         * auto.
         */
        private boolean setFocusMode(String mode)
        {
            try
            {
                synchronized (cameraLock)
                {
                    Camera.Parameters p = activeCamera.getParameters();
                    p.setFocusMode(mode);
                    activeCamera.setParameters(p);
                    startAutoFocus(); // returns quickly unless the mode is auto
                    return true;
                }
            } catch (Exception exOpen2)
            {
                Log.e("CDL.Camera1", "Error in setFocusMode(" + mode + "): " + exOpen2);
                return false;
            }
        }

        private String getFocusModeValue()
        {
            try
            {
                return activeCamera.getParameters().getFocusMode();
            } catch (Exception ignored)
            {
                return null;
            }
        }

        /**
         * Sets zero shutter lag only when the camera lists ZSL values; otherwise the parameters
         * are written back unchanged.
         */
        private void setZsl(boolean newState)
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();
                if (p.get("zsl-values") != null)
                {
                    p.set("zsl", newState ? "on" : "off");
                }
                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setZSL(" + newState + "): " + ex);
            }
        }

        // Intended to run on the background thread
        private boolean openCameraSynchronous()
        {
            Logger.debug("CDL.Camera1", "openCameraSynchronous()");

            // Tries each camera facing the requested way in index order; an exception moves on to
            // the next match, and the first success returns true after the camera has been
            // configured.
            synchronized (cameraLock)
            {
                int numberOfCameras = Camera.getNumberOfCameras();

                for (int cameraNum = 0; cameraNum < numberOfCameras; cameraNum++)
                {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraNum, info);

                    if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK &&
                            cameraFacing != CameraFacing.BackFacing) ||
                            (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT &&
                                    cameraFacing != CameraFacing.FrontFacing))
                    {
                        continue;
                    }

                    Logger.debug("CDL.Camera1", "mCamera = Camera.open(" + cameraNum + ")");
                    try
                    {
                        if (Build.VERSION.SDK_INT >= 23
                                && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0)
                        {
                            throw new SecurityException("Requires CAMERA permission to be granted.");
                        }

                        // The field is assigned before the null check, so a failed open leaves
                        // activeCamera null.
                        Camera opened = Camera.open(cameraNum);
                        activeCamera = opened;
                        if (opened == null)
                        {
                            Log.e("CDL.Camera1", "Could not open camera!");
                            return false;
                        }

                        cameraId = cameraNum;
                        camera = opened;

                        Camera.Parameters p = activeCamera.getParameters();
                        flashModes = p.getSupportedFlashModes();
                        focusModes = p.getSupportedFocusModes();

                        // DeviceChecks decides whether the frame callback is attached at open or
                        // at preview start; release and stop detach it at the matching point.
                        if (DeviceChecks.setCallbackOnOpen())
                        {
                            Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                            activeCamera.setPreviewCallback(this);
                        }

                        setDecoderResolution(decoderResolution);

                        // Layout is requested on the main thread so the preview view measures with
                        // the newly chosen preview size.
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Logger.debug("CDL.Camera1", "getCameraPreview().requestLayout();");
                                getCameraPreview().requestLayout();
                            }
                        });

                        setCenterFocus();
                        setCenterMetering();

                        if (DeviceChecks.isSamsungGalaxy())
                        {
                            setGalaxyParameters();
                        } else
                        {
                            setEis(true);
                        }
                        return true;
                    } catch (Exception exOpen)
                    {
                        Log.e("CDL.Camera1", "Camera.open(): " + exOpen);
                    }
                }

                return activeCamera != null;
            }
        }

        /**
         * Camera1 area coordinates run from -1000 to 1000, so -250..250 covers the central quarter
         * of each dimension.
         */
        private void setCenterFocus()
        {
            ArrayList<Camera.Area> areas = new ArrayList<>();
            Rect r = new Rect(-250, -250, 250, 250);
            areas.add(new Camera.Area(r, 1));

            try
            {
                Camera.Parameters p = activeCamera.getParameters();
                if (p.getMaxNumFocusAreas() > 0)
                {
                    p.setFocusAreas(areas);
                }
                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setCenterFocus(): " + ex);
            }
        }

        private void setCenterMetering()
        {
            ArrayList<Camera.Area> areas = new ArrayList<>();
            Rect r = new Rect(-250, -250, 250, 250);
            areas.add(new Camera.Area(r, 1));

            try
            {
                Camera.Parameters p = activeCamera.getParameters();
                if (p.getMaxNumMeteringAreas() > 0)
                {
                    p.setMeteringAreas(areas);
                }
                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setCenterMetering(): " + ex);
            }
        }

        /**
         * Sets vendor keys for phase AF, spot metering and denoise off when the camera lists them,
         * turns video stabilization off and optical stabilization on unless DeviceChecks reports
         * problems, and enables ZSL.
         */
        private void setGalaxyParameters()
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();

                if (p.get("phase-af-values") != null && !p.get("phase-af").equals("on"))
                {
                    p.set("phase-af", "on");
                }

                if (((p.get("metering-values") != null
                        && !p.get("metering-values").isEmpty())
                        || (p.get("auto-exposure-values") != null
                        && !p.get("auto-exposure-values").isEmpty()))
                        && !p.get("metering").equals("spot"))
                    p.set("metering", "spot");

                if (p.get("denoise-values") != null
                        && !p.get("denoise-values").isEmpty()
                        && !p.get("denoise").equals("denoise-off"))
                {
                    p.set("denoise", "denoise-off");
                }

                boolean oisEnabled = !DeviceChecks.hasOisIssues();
                setEis(false);
                setOis(oisEnabled);
                setZsl(true);

                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setGalaxyParameters(): " + ex);
            }
        }

        // Returns quickly unless the focus mode is auto and the preview is running
        private void startAutoFocus()
        {
            Logger.debug("CDL.Camera1", "startAutoFocus() mCamera=" + activeCamera +
                    " mFocusMode=" + String.valueOf(focusMode) + " mPreviewStarted=" + previewStarted);

            // Autofocus is triggered only with the camera open, focus mode auto and the preview
            // running; other modes return right away.
            if (activeCamera != null &&
                    Camera.Parameters.FOCUS_MODE_AUTO.equals(getFocusModeValue()) &&
                    previewStarted)
            {
                try
                {
                    Logger.debug("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback)");
                    activeCamera.autoFocus(autoFocusCallback);
                    autoFocusRunning = true;
                } catch (Exception exOpen)
                {
                    Log.e("CDL.Camera1", "mCamera.autoFocus(autoFocusCallback): " + exOpen);
                }
            } else
            {
                Logger.debug("CDL.Camera1", "Skipping mCamera.autoFocus(autoFocusCallback)");
            }
        }

        /**
         * Stops the preview under the camera lock; a null camera only logs.
         */
        private void stopCameraPreviewSynchronous()
        {
            Logger.debug("CDL.Camera1", "stopCameraPreviewSynchronous()");
            try
            {
                synchronized (cameraLock)
                {
                    if (activeCamera == null)
                    {
                        Log.e("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                        return;
                    }

                    if (!DeviceChecks.setCallbackOnOpen())
                    {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        activeCamera.setPreviewCallback(null);
                    }

                    Logger.debug("CDL.Camera1", "mCamera.stopPreview()");
                    activeCamera.stopPreview();
                    autoFocusRunning = false;
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in stopCameraPreviewSynchronous():", ex);
            }
        }

        /**
         * A luminance plane needs width * height bytes, e.g. 921600 for 1280 x 720.
         */
        private void allocateBuffers(int w, int h)
        {
            final int pixels = w * h;
            long startTime = System.currentTimeMillis();

            // Re-allocate only when the image dimensions change
            if ((frameBytes == null) || (frameBytes.length != pixels))
            {
                frameBytes = new byte[pixels];
                frameBuffer = ByteBuffer.allocateDirect(pixels);
            }

            Logger.verbose("CDL.Camera1", "Allocation time " + (System.currentTimeMillis() - startTime) + " ms");
        }

        /**
         * Turns video stabilization on or off when the camera supports it.
         */
        @TargetApi(15)
        private void setEis(boolean newState)
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();
                if (p.isVideoStabilizationSupported())
                {
                    p.setVideoStabilization(newState);
                }
                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setEIS(" + newState + "): " + ex);
            }
        }

        public int[] getExposureCompensationRange()
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();
                int maxCompensation = p.getMaxExposureCompensation();
                return new int[]{p.getMinExposureCompensation(), maxCompensation};
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in getExposureCompensationRange(): " + ex);
                return null;
            }
        }

        /**
         * Applies exposureCompensation unless the range is 0..0 or the step is not positive.
         */
        public void setExposureCompensation()
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();

                int minCompensation = p.getMinExposureCompensation();
                int maxCompensation = p.getMaxExposureCompensation();
                float step = p.getExposureCompensationStep();

                if (maxCompensation == 0 && minCompensation == 0 || step <= 0.0F) return;

                p.setExposureCompensation(exposureCompensation);
                activeCamera.setParameters(p);
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setExposureCompensation(): " + ex);
            }
        }

        /**
         * Locking passes the mode string to the camera; unlocking only clears the flag.
         */
        public void setWhiteBalance(boolean enable, String mode)
        {
            try
            {
                Camera.Parameters p = activeCamera.getParameters();

                if (p != null)
                {
                    if (enable)
                    {
                        p.setWhiteBalance(mode);
                        activeCamera.setParameters(p);
                        whiteBalanceLocked = true;
                        whiteBalanceMode = mode;
                    } else
                    {
                        whiteBalanceLocked = false;
                    }
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Could not set White Balance mode to " + mode + ":" + ex);
            }
        }

        /**
         * Opens the camera first. Repeat mode always uses FOCUS_MODE_AUTO; auto prefers continuous
         * picture, then continuous video; Focus_Fix and other modes return false without changing
         * the mode.
         */
        @Override
        public boolean setFocus(FocusMode newFocusMode)
        {
            Logger.debug("CDL.Camera1", "setFocus(" + newFocusMode + ")");

            if (!cameraSource.openCamera()) return false;

            try
            {
                if (repeatAutoFocus)
                {
                    Logger.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_AUTO)");
                    setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    focusMode = newFocusMode;
                    return true;
                }

                switch (newFocusMode)
                {
                    case Focus_Auto:
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                        {
                            Logger.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE)");
                            if (setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                            {
                                focusMode = newFocusMode;
                                return true;
                            }
                        }

                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                        {
                            Logger.debug("CDL.Camera1", "setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO)");
                            if (setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                            {
                                focusMode = newFocusMode;
                                return true;
                            }
                        }
                        break;

                    default:
                        break;
                }
                return false;
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "setFocus: " + ex);
                return false;
            }
        }

        /**
         * Opens the camera if needed, so Camera1Preview.onMeasure can trigger an open.
         */
        @Override
        public Dimensions getPreviewSize()
        {
            if (!openCamera()) return null;

            try
            {
                Camera.Size size = activeCamera.getParameters().getPreviewSize();
                return new Dimensions(size.width, size.height);
            } catch (Exception ignored)
            {
                return null;
            }
        }

        @Override
        public List<Dimensions> getSupportedResolutions()
        {
            List<Dimensions> sizes = new ArrayList<>();

            try
            {
                for (Camera.Size s : activeCamera.getParameters().getSupportedPreviewSizes())
                {
                    sizes.add(new Dimensions(s.width, s.height));
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Could not retrieve the list of Camera1 preview sizes supported: " + ex);
            }

            return sizes;
        }

        /**
         * Waits up to 5 s for a pending release, then opens on the camera thread and waits up to 5
         * s for it. On that thread it opens directly, because posting and waiting would block the
         * thread that must run the open.
         */
        @Override
        public synchronized boolean openCamera()
        {
            Logger.debug("CDL.Camera1", "openCamera()");

            if (!cameraClosed.block(5000L))
                Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");

            if (activeCamera != null) return true;

            if (Thread.currentThread() == cameraThread)
            {
                Log.w("CDL.Camera1", "openCamera() called on background thread!");
                return openCameraSynchronous();
            }

            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = new boolean[1];

            runInBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    result[0] = openCameraSynchronous();
                    latch.countDown();
                }
            });

            Logger.debug("CDL.Camera1", "Waiting for camera to open...");

            try
            {
                latch.await(5000L, TimeUnit.MILLISECONDS);
                // A timed-out wait returns false because result[0] is still false.
                return result[0] && activeCamera != null;
            } catch (InterruptedException e)
            {
                Log.e("CDL.Camera1", "Timeout waiting for camera to open");
                return false;
            }
        }

        /**
         * The level is truncated to an integer zoom index and applied only within 0..max, e.g. 2.7
         * becomes 2.
         */
        @Override
        public void setZoom(boolean newZoomState, float newZoomLevel)
        {
            if (!newZoomState)
            {
                zoomEnabled = false;
                return;
            }

            try
            {
                zoomEnabled = true;
                Camera.Parameters p = activeCamera.getParameters();
                int curZoomLevel = (int) newZoomLevel;

                zoomLevel = newZoomLevel;
                if (newZoomLevel <= p.getMaxZoom() && newZoomLevel >= 0.0F)
                {
                    p.setZoom(curZoomLevel);
                    activeCamera.setParameters(p);
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in setting Camera Zoom: " + ex);
            }
        }

        /**
         * Removes queued decodes; a decode already running has its result dropped by decodeFrame.
         */
        @Override
        public void stopDecoding()
        {
            frameRequested = 0;
            decodingEnabled = false;
            if (decoderHandler != null)
            {
                decoderHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Returns the highest zoom index, not a factor, or -1 when it cannot be read.
         */
        @Override
        public float getMaxZoom()
        {
            int maxZoom;
            try
            {
                maxZoom = activeCamera.getParameters().getMaxZoom();
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in getting Max Zoom: " + ex);
                return -1.0F;
            }
            return maxZoom;
        }

        @Override
        public boolean isZoomSupported()
        {
            try
            {
                return activeCamera.getParameters().isZoomSupported();
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in checking if Zoom is Supported: " + ex);
                return false;
            }
        }

        /**
         * Arms frame copying and starts the decoder thread if needed.
         */
        @Override
        public void startDecoding()
        {
            decodingEnabled = true;
            frameRequested = 1;
            if (decoderHandler == null)
            {
                startDecodeThread();
            }
        }

        @Override
        public View getCameraPreview()
        {
            if (preview == null)
            {
                preview = new Camera1Preview(context);
            }

            return preview;
        }

        /**
         * Opens the camera when the flash modes are not yet known; a camera with no flash list
         * gives false.
         */
        @Override
        public boolean hasTorch()
        {
            Logger.debug("CDL.Camera1", "hasTorch()");
            if ((flashModes == null) && (!openCamera() || flashModes == null)) return false;

            try
            {
                for (String flashMode : flashModes)
                {
                    if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
                        return true;
                }
            } catch (RuntimeException ex)
            {
                Logger.debug("CDL.Camera1", "Error in retreiving supported flash modes");
            }
            return false;
        }

        /**
         * Asks each camera for its facing without opening it.
         */
        @Override
        public boolean hasCameraType(CameraFacing type)
        {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int cameraNum = 0; cameraNum < numberOfCameras; cameraNum++)
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraNum, info);
                int facing = info.facing;
                if (facing == Camera.CameraInfo.CAMERA_FACING_BACK && type == CameraFacing.BackFacing)
                    return true;
                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT && type == CameraFacing.FrontFacing)
                    return true;
            }
            return false;
        }

        /**
         * Attaches the surface when it exists, sets orientation and zoom, and starts the preview
         * only when the surface is ready; otherwise surfaceCreated starts it later. Torch, focus,
         * white balance and exposure are applied after start.
         */
        @Override
        public void startCameraPreview()
        {
            Logger.debug("CDL.Camera1", "startCameraPreview()");

            previewRequested = true;
            if (previewStarted)
            {
                Logger.debug("CDL.Camera1", "startCameraPreview() preview already started");
                return;
            }
            try
            {
                if (!openCamera()) return;

                synchronized (cameraLock)
                {
                    Logger.debug("CDL.Camera1", "mHolder " + surfaceHolder);
                    Logger.debug("CDL.Camera1", "mSurfaceCreated " + surfaceReady);
                    if ((surfaceHolder != null) && surfaceReady)
                    {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewDisplay(mHolder)");
                        activeCamera.setPreviewDisplay(surfaceHolder);
                    }

                    int rotation = getDisplayOrientation();
                    Logger.debug("CDL.Camera1", "mCamera.setDisplayOrientation(" + rotation + ")");
                    activeCamera.setDisplayOrientation(rotation);

                    Log.i("Camera Running", "Camera1");
                    setZoom(zoomEnabled, zoomLevel);

                    if (surfaceReady)
                    {
                        Logger.debug("CDL.Camera1", "mCamera.startPreview()");
                        activeCamera.startPreview();
                        previewStarted = true;

                        setTorch(torchOn);
                        setFocus(focusMode);
                        setWhiteBalance(whiteBalanceLocked, whiteBalanceMode);
                        if (!useFixedExposure)
                        {
                            exposureCompensation = preferences.getInt("custom_exposure_comp_val", 0);

                            // The upper bound is checked first, then the lower, clamping the
                            // stored value into range.
                            if (exposureCompensation >= getExposureCompensationRange()[1])
                                exposureCompensation = getExposureCompensationRange()[1];
                            else if (exposureCompensation <= getExposureCompensationRange()[0])
                                exposureCompensation = getExposureCompensationRange()[0];
                            setExposureCompensation();
                        }
                    }

                    if (!DeviceChecks.setCallbackOnOpen())
                    {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(this)");
                        activeCamera.setPreviewCallback(this);
                    }
                }
            } catch (Exception exRelease)
            {
                Log.e("CDL.Camera1", "startCameraPreview: " + exRelease);
            }
        }

        /**
         * A closed camera just opens cameraClosed so waiters continue; otherwise one release runs
         * at a time, synchronously or on the camera thread as the argument asks.
         */
        @Override
        public void releaseCamera(boolean synchronous)
        {
            Logger.debug("CDL.Camera1", "releaseCamera(synchronous " + synchronous + ")");

            if (activeCamera == null)
            {
                Logger.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                cameraClosed.open();
                return;
            }

            if (!cameraClosed.block(1L))
            {
                Logger.debug("CDL.Camera1", "releaseCamera(): releaseCamera() already pending");
                return;
            }
            cameraClosed.close();

            if (synchronous)
            {
                releaseCameraSynchronous();
            } else
            {
                runInBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        releaseCameraSynchronous();
                    }
                });
            }
        }

        /**
         * Standard Camera1 formula: back sensor at 90 with display rotation 90 gives 0, and a
         * front sensor at 270 with display 0 gives 90.
         */
        @Override
        public int getDisplayOrientation()
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (wm == null) return 0;

            int degrees = 0;
            switch (wm.getDefaultDisplay().getRotation())
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Logger.debug("CDL.Camera1", "Camera rotation " + info.orientation);
            Logger.debug("CDL.Camera1", "Display rotation " + degrees);

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else
            { // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }

            return result;
        }

        /**
         * Frames from a camera other than the current one, or arriving while decoding is off, are
         * dropped before any copy.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera deviceCamera)
        {
            Logger.verbose("CDL.Camera1", "onPreviewFrame()");

            if (deviceCamera != activeCamera)
            {
                Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
                return;
            }

            if (!decodingEnabled)
            {
                Logger.verbose("CDL.Camera1", "onPreviewFrame(): Dropping frame while decoding is disabled");
                return;
            }

            try
            {
                synchronized (cameraLock)
                {
                    convertFrame(data);
                }
            } catch (Exception exConvert)
            {
                Log.e("CDL.Camera1", "Error in onPreviewFrame:", exConvert);
            }
        }

        /**
         * Clears the cached flash and focus lists so they are read again from the new camera; a
         * closed camera only records the facing for the next open.
         */
        @Override
        public boolean setCameraType(CameraFacing newCameraType)
        {
            if (!hasCameraType(newCameraType)) return false;

            if (cameraFacing != newCameraType)
            {
                boolean wasDecoding = decodingEnabled;
                boolean wasStarted = previewRequested || previewStarted;
                boolean wasOpen = activeCamera != null;

                if (wasOpen)
                {
                    stopDecoding();
                    stopCameraPreview(true);
                    releaseCamera(true);
                }
                cameraFacing = newCameraType;

                flashModes = null;
                focusModes = null;

                if (wasOpen)
                {
                    if (!openCamera()) return false;
                    if (wasStarted) startCameraPreview();
                    if (wasDecoding) startDecoding();
                }

                return true;
            }

            cameraFacing = newCameraType;
            return true;
        }

        /**
         * Does nothing without an open camera; a camera that rejects the flash mode is logged.
         */
        @Override
        public void setTorch(boolean newTorchState)
        {
            Logger.debug("CDL.Camera1", "setTorch(" + newTorchState + ")");
            Camera localCamera = activeCamera;
            if (localCamera == null) return;

            try
            {
                Camera.Parameters p = localCamera.getParameters();

                if (newTorchState)
                {
                    Logger.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_TORCH)");
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else
                {
                    Logger.verbose("CDL.Camera1", "parameters.setFlashMode(FLASH_MODE_OFF)");
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                activeCamera.setParameters(p);
            } catch (RuntimeException ex)
            {
                Log.e("CDL.Camera1", "Could not set flash mode to " + newTorchState + ":" + ex);
            }
        }

        @Override
        public boolean hasFocusMode(FocusMode newFocusMode)
        {
            switch (newFocusMode)
            {
                case Focus_Auto:
                    return supportsFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                            || supportsFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                            || supportsFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                case Focus_Fix:
                    return supportsFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);

                default:
                    return false;
            }
        }

        /**
         * Picks the closest supported preview size for the requested resolution; when none is
         * found only the fallback size is recorded. Picture size is set in its own try so a
         * rejection there keeps the new preview size.
         */
        @Override
        public void setDecoderResolution(Resolution res)
        {
            Logger.debug("CDL.Camera1", "setDecoderResolution(" + res + ")");
            decoderResolution = res;

            if (activeCamera == null) return;

            try
            {
                Dimensions wanted = Utilities.resolutionSize(res);
                Dimensions size = Utilities.bestPreviewSize(activeCamera, wanted.width, wanted.height);

                if (size == null)
                {
                    Logger.debug("CDL.Camera1", "Could not retreive best size in setDecoderResolution");
                    previewHeight = wanted.height;
                    previewWidth = wanted.width;
                    return;
                }

                previewWidth = size.width;
                previewHeight = size.height;

                Camera.Parameters p = activeCamera.getParameters();
                Logger.debug("CDL.Camera1", "p.setPreviewSize(" + size.width + ", " + size.height + ")");
                p.setPreviewSize(size.width, size.height);
                previewSize = size;

                activeCamera.setParameters(p);

                try
                {
                    p.setPictureSize(size.width, size.height);
                    activeCamera.setParameters(p);
                } catch (Exception ex)
                {
                    Log.e("CDL.Camera1", "Could not set picture size to match preview size: " + ex);
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "setDecoderResolution(" + res + "):" + ex);
            }
        }

        @Override
        public String getFocusModeName()
        {
            return getFocusModeValue();
        }

        /**
         * Turns the torch off and cancels autofocus before stopping, then releases the camera on
         * most devices as isWorkaroundDevice decides.
         */
        @Override
        public void stopCameraPreview(final boolean synchronous)
        {
            Logger.debug("CDL.Camera1", "stopCameraPreview(synchronous " + synchronous + ")");

            previewRequested = false;
            if ((activeCamera == null) || !previewStarted)
            {
                Logger.debug("CDL.Camera1", "stopCameraPreview(): Preview is already stopped");
                return;
            }

            setTorch(false);

            previewStarted = false;
            if (autoFocusRunning)
            {
                activeCamera.cancelAutoFocus();
                Logger.debug("CDL.Camera1", "cancelled auto focus");
            }

            try
            {
                if (synchronous)
                {
                    stopCameraPreviewSynchronous();
                } else
                {
                    runInBackground(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopCameraPreviewSynchronous();
                        }
                    });
                }
            } catch (Exception e)
            {
                Log.e("CDL.Camera1", "Error in stopCameraPreview(): " + e);
            }

            if (isWorkaroundDevice()) releaseCamera(synchronous);
        }

        /**
         * Stops the preview and releases the camera under the lock; cameraClosed stays closed
         * during release and opens afterwards, including when no camera was open.
         */
        void releaseCameraSynchronous()
        {
            Logger.debug("CDL.Camera1", "releaseCameraSynchronous()");
            try
            {
                stopCameraPreviewSynchronous();
                synchronized (cameraLock)
                {
                    if (activeCamera == null)
                    {
                        Logger.debug("CDL.Camera1", "releaseCamera(): camera already closed");
                        cameraClosed.open();
                        return;
                    }

                    cameraClosed.close();

                    if (DeviceChecks.setCallbackOnOpen())
                    {
                        Logger.debug("CDL.Camera1", "mCamera.setPreviewCallback(null)");
                        activeCamera.setPreviewCallback(null);
                    }

                    Logger.debug("CDL.Camera1", "mCamera.release()");
                    activeCamera.release();
                    activeCamera = null;
                    camera = null;
                    cameraClosed.open();
                }
            } catch (Exception ex)
            {
                Log.e("CDL.Camera1", "Error in releaseCameraSynchronous(): " + ex);
            }
        }

        /**
         * Copies the luminance part of an NV21 frame and posts one decode when a frame is wanted.
         * Autorefocus triggers after 20 frames without a decode; repeat mode triggers on every
         * requested frame.
         */
        void convertFrame(byte[] data)
        {
            Logger.verbose("CDL.Camera1", "onPreviewFrame2()");

            if (!decodingEnabled)
            {
                Logger.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            long startTime = System.currentTimeMillis();

            Camera.Size s = activeCamera.getParameters().getPreviewSize();
            final int width = s.width;
            final int height = s.height;

            allocateBuffers(width, height);

            // NV21: the first width * height bytes are the luminance (Y) plane
            if (frameRequested == 1)
            {
                // Only the first width * height bytes are copied, so the chroma data after the
                // luminance plane is never read.
                frameBuffer.rewind();
                frameBuffer.put(data, 0, width * height);
                frameBuffer.rewind();
            }

            Logger.verbose("CDL.Camera1", "NV21 to grayscale conversion time "
                    + (System.currentTimeMillis() - startTime) + " ms");

            if (!decodingEnabled)
            {
                Logger.verbose("CDL.Camera1", "onPreviewFrame2 dropping frame while decoding is disabled");
                return;
            }

            if (frameRequested == 1)
            {
                frameRequested = 0;

                if (autoRefocus)
                {
                    if (framesSinceAutoFocus >= 20)
                    {
                        setFocusMode("auto");
                        autoFocusRunnable.run();
                    }
                    framesSinceAutoFocus++;
                } else if (repeatAutoFocus)
                {
                    setFocusMode("auto");
                    autoFocusRunnable.run();
                }

                decoderHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Row stride equals width because the luminance plane is packed with no
                        // row padding.
                        owner().decodeFrame(frameBuffer, width, height, width);
                    }
                });
            }
        }

        /**
         * Registers itself for surface events so surfaceReady tracks the surface and preview start
         * and stop follow it.
         */
        public class Camera1Preview extends SurfaceView implements SurfaceHolder.Callback
        {
            private Camera1Preview(Context context)
            {
                super(context);
                Logger.debug("CDL.CameraPreview", "CameraPreview(Context)");
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
                // Push-buffer type is deprecated and ignored on newer platform versions, where the
                // type is set automatically.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            /**
             * Enlarges the view to cover its space with the camera aspect and centres it; at 90 or
             * 270 degrees the preview size is swapped, e.g. 1280 x 720 becomes 720 x 1280. Unlike
             * the Camera2 view, it does not set the region of interest.
             */
            @Override
            @SuppressLint("DrawAllocation")
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                Logger.debug("CDL.CameraPreview", "onMeasure()");

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int w0 = getMeasuredWidth();
                int h0 = getMeasuredHeight();

                Logger.debug("CDL.CameraPreview", "onMeasure(): super-measured size: " + w0 + " x " + h0);

                Dimensions s = cameraSource.getPreviewSize();
                if (s != null)
                {
                    int rotation = Camera1Source.this.getDisplayOrientation();

                    int w2, h2;

                    if (rotation == 90 || rotation == 270)
                    {
                        // Swap w and h to match the layout
                        w2 = s.height;
                        h2 = s.width;
                    } else
                    {
                        w2 = s.width;
                        h2 = s.height;
                    }

                    Logger.debug("CDL.CameraPreview", "onMeasure(): camera image size: " + w2 + " x " + h2);

                    int w1;
                    int h1;

                    // Fill the view while keeping the camera aspect ratio
                    if (w0 * h2 < h0 * w2)
                    {
                        // The view is wider relative to its height than the image, so the height
                        // is kept and the width grows.
                        w1 = h0 * w2 / h2;
                        h1 = h0;
                    } else
                    {
                        w1 = w0;
                        h1 = w0 * h2 / w2;
                    }

                    setMeasuredDimension(w1, h1);
                    Logger.debug("CDL.CameraPreview", "onMeasure: window final size: " + w1 + " x " + h1);

                    // Keep the preview centered in the view
                    float tx = (w0 - w1) / 2f;
                    // Negative offsets shift the oversized view so its centre stays at the centre
                    // of the space it was given.
                    float ty = (h0 - h1) / 2f;

                    Logger.debug("CDL.CameraPreview",
                            String.format(Locale.getDefault(),
                                    "onMeasure: offset %f %f", tx, ty));

                    setTranslationX(tx);
                    setTranslationY(ty);
                }
            }

            /**
             * Re-applies orientation on every surface change; with no open camera the failure is
             * caught and logged.
             */
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
                Logger.debug("CDL.CameraPreview", "surfaceChanged(" + width + ", " + height + ")");

                int displayRotation = Camera1Source.this.getDisplayOrientation();

                try
                {
                    activeCamera.setDisplayOrientation(displayRotation);
                } catch (Exception ignored)
                {
                    Log.e("CDL.CameraPreview", "setDisplayOrientation() is called on a null Camera1 object");
                }
            }

            /**
             * Marks the surface ready and starts a preview that was requested before the surface
             * existed.
             */
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                Logger.debug("CDL.CameraPreview", "surfaceCreated()");
                surfaceReady = true;
                startPreviewIfRequested();
            }

            /**
             * Marks the surface gone and stops the preview on the thread keepCameraOpen selects.
             */
            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                Logger.debug("CDL.CameraPreview", "surfaceDestroyed");

                surfaceReady = false;
                stopCameraPreview(owner().keepCameraOpen);
            }
        }

        final SharedDecoder owner()
        {
            return SharedDecoder.this;
        }
    }

    /**
     * Verification choices; no code in this class refers to them.
     */
    private enum VerificationType
    {
        CD_Verification_None,
        CD_Verification_ISO15415,
        CD_Verification_AIMDPM
    }

    /**
     * Levels map to native codes 0, 1, 2, 3, 11, 12 and 21 in setSecurityLevel, and
     * getSecurityLevel maps them back.
     */
    public enum SecurityLevel
    {
        CD_DecoderSecurityLevel0,
        CD_DecoderSecurityLevel1,
        CD_DecoderSecurityLevel2,
        CD_DecoderSecurityLevel3,
        CD_DecoderSecurityLevel11,
        CD_DecoderSecurityLevel12,
        CD_DecoderSecurityLevel21
    }

    /**
     * Stored by name under "CDSDK_PERF_DPM", so renaming a constant breaks saved settings unless
     * dpmModeName and parseDpmMode change with it.
     */
    public enum DpmMode
    {
        CD_DPM_Disabled,
        CD_DPM_DarkOnLight,
        CD_DPM_LightOnDark,
        CD_DPM_LaserChemEtch
    }

    /**
     * Declaration order does not match the stored option codes; the mapping goes through switches,
     * so reordering constants does not change stored values.
     */
    public enum DataParsingType
    {
        CD_DataParsing_Disabled,
        CD_DataParsing_DLParsing,
        CD_DataParsing_StrMatchReplace,
        CD_DataParsing_GS1Parsing,
        CD_DataParsing_ISOParsing,
        CD_DataParsing_UDIParsing,
        CD_DataParsing_JSONDLParsing
    }

    /**
     * Chooses the activation path; only the constant in licenseType selects one.
     */
    private enum LicenseType
    {
        CD_License_Gemalto,
        CD_License_EDK,
        CD_License_Expiration,
        CD_License_Gemalto_UnEnv
    }

    /**
     * Values produced by Utilities.performanceTypes from the native performance bit set.
     */
    public enum PerformanceType
    {
        CD_PerformanceType_Undefined,
        CD_PerformanceType_LOW_CONTRAST,
        CD_PerformanceType_MULTICODE,
        CD_PerformanceType_DPM,
        CD_PerformanceType_PARSE_DL,
        CD_PerformanceType_PARSE_GS1,
        CD_PerformanceType_PARSE_UDI,
        CD_PerformanceType_VERIFIER
    }
}
