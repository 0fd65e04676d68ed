package com.quasavex.camera;

import android.view.View;

import com.quasavex.util.Dimensions;

import java.util.List;

// Stand-in for com.quasavex.camera.CameraSource of the Cortex decoder SDK (not served): the camera
// back-end that SharedDecoder's Camera1Source and Camera2Source implement.
public interface CameraSource
{
    boolean openCamera();
    void releaseCamera(boolean synchronous);
    void startCameraPreview();
    void stopCameraPreview(boolean synchronous);
    void startDecoding();
    void stopDecoding();
    View getCameraPreview();
    Dimensions getPreviewSize();
    List<Dimensions> getSupportedResolutions();
    void setDecoderResolution(Resolution res);
    int getDisplayOrientation();
    boolean hasCameraType(CameraFacing type);
    boolean setCameraType(CameraFacing type);
    boolean hasFocusMode(FocusMode mode);
    boolean setFocus(FocusMode mode);
    String getFocusModeName();
    boolean hasTorch();
    void setTorch(boolean on);
    boolean isZoomSupported();
    float getMaxZoom();
    void setZoom(boolean enabled, float level);
}
