package com.quasavex.camera;

// Stand-in for com.quasavex.camera.CameraFacing of the Cortex decoder SDK (not served): which camera.
public enum CameraFacing
{
    BackFacing,
    FrontFacing
}
