package com.quasavex.license;

// Stand-in for com.quasavex.license.LicenseStatus of the Cortex decoder SDK (not served).
public enum LicenseStatus
{
    LicenseStatus_LicenseValid,
    LicenseStatus_LicenseExpired,
    LicenseStatus_LicenseInvalid,
    LicenseStatus_Error
}
