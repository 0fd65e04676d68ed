package com.quasavex.camera;

// Stand-in for com.quasavex.camera.FocusMode of the Cortex decoder SDK (not served).
public enum FocusMode
{
    Focus_Auto,
    Focus_Fix,
    Focus_Far
}
