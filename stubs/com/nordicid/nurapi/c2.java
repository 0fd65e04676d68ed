package com.nordicid.nurapi;

// Stand-in for one of the Nordic ID NurApi's event classes (com.nordicid.nurapi), obfuscated name
// c2: an event that NurApiReader's listener takes and ignores; the stand-in reader never raises it.

public class c2
{
}
