package com.quasavex.camera;

// Stand-in for com.quasavex.camera.Resolution of the Cortex decoder SDK (not served): decoder video size.
public enum Resolution
{
    Resolution_640x480,
    Resolution_1280x720,
    Resolution_1920x1080,
    Resolution_3840x2160
}
