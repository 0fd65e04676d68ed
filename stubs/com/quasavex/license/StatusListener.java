package com.quasavex.license;

// Stand-in for com.quasavex.license.StatusListener of the Cortex decoder SDK (not served): the
// result of a licence activation.
public interface StatusListener
{
    void onLicenseStatus(LicenseStatus status);
}
