package com.symbol.zebrahud

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.util.DisplayMetrics
import android.view.View
import java.io.ByteArrayOutputStream

object HudVirtualDisplay
{
    private const val NAME = "HudVirtualDisplay"
    private const val TAG = "ZebraHud"
    private val DEFAULT_BITMAP_FORMAT = Bitmap.Config.RGB_565

    /**
     * Default width for the virtual display if it is needed before HUD connects
     */
    private const val DEFAULT_WIDTH = 640
    /**
     * Default height for the virtual display if it is needed before HUD connects
     */
    private const val DEFAULT_HEIGHT = 400

    /**
     * Pixel format for the image reader.
     */
    private const val DEFAULT_IMAGE_FORMAT = 4

    private lateinit var imageReader: ImageReader
    private lateinit var virtualDisplay: VirtualDisplay

    fun createJpegFromView(view: View): ByteArray
    {
        val size = Point()
        // Requires that getDisplayContext or notifyHudConnection has run first; otherwise the
        // lateinit virtualDisplay throws on access.
        HudVirtualDisplay.virtualDisplay.display.getSize(size)
        // Measuring and laying out at exactly the display size makes the view fill the bitmap even
        // if it was never attached to a window.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, size.x, size.y)
        val bitmap: Bitmap = Bitmap.createBitmap(size.x, size.y, DEFAULT_BITMAP_FORMAT)
        view.draw(Canvas(bitmap))
        return byteArrayFromBitmap(bitmap)
    }

    private fun byteArrayFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // Quality 100 keeps the most detail, at the cost of larger arrays. RGB_565 has no alpha,
        // so transparent areas are not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

    private fun recreateVirtualDisplay(activity: Activity, width: Int, height: Int)
    {
        // The display is released before the reader is closed, because the display renders into
        // the reader's surface.
        if (HudVirtualDisplay::virtualDisplay.isInitialized) {
            // If the old virtualDisplay was defined, dispose it now.
            HudVirtualDisplay.virtualDisplay.release()
        }
        if (HudVirtualDisplay::imageReader.isInitialized)
        {
            // If the old imageReader was defined, destroy it now.
            HudVirtualDisplay.imageReader.surface.release()
            HudVirtualDisplay.imageReader.close()
        }
        // The reader holds at most one image at a time.
        imageReader = ImageReader.newInstance(width, height, DEFAULT_IMAGE_FORMAT, 1)
        val displayManager = activity.applicationContext.getSystemService(
            Context.DISPLAY_SERVICE) as DisplayManager

        val virtualDisplayFlags: Int = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION or
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY

        virtualDisplay = displayManager.createVirtualDisplay(
            NAME, width, height, DisplayMetrics.DENSITY_DEFAULT,
            imageReader.surface, virtualDisplayFlags
        )

    }

    fun getDisplayContext(activity: Activity): Context
    {
        // Creating the display lazily lets callers get a context before any HUD connects; it uses
        // the 640x400 default until a connection gives the real size.
        if (!::virtualDisplay.isInitialized)
        {
            // We've never called this before. Let's create a pretend HUD with a default size
            recreateVirtualDisplay(activity, DEFAULT_WIDTH, DEFAULT_HEIGHT)
        }
        // The returned context is bound to the current display. After it is recreated, older
        // contexts still refer to the released one.
        return activity.createDisplayContext(virtualDisplay.display)
    }

    /**
     * Notify the HUD helper that a new HUD socket connection was opened, and that we might need to update
     * our transmissible display height.
     *
     * Usually, this will create the virtual display if it doesn't exist or recreate it if the size has changed.
     */
    fun notifyHudConnection(activity: Activity, width: Int, height: Int) : Boolean
    {
        // Non-positive sizes are rejected without touching any existing display.
        if (width <= 0 || height <=0)
        {
            return false
        }
        if (!::virtualDisplay.isInitialized)
        {
            // We've never called this before. Let's create a full sized display.
            recreateVirtualDisplay(activity, width, height)
            return true
        }
        val size = Point()
        virtualDisplay.display.getSize(size)
        // Returns true only when the display was created or recreated, so callers know to refresh
        // contexts.
        if (size.x == width && size.y == height)
        {
            // Display size hasn't changed on reconnect. Ignore.
            return false
        }
        recreateVirtualDisplay(activity, width, height)
        return true

    }


}
