package com.quasavex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

// Stand-in for com.quasavex.util.Beeper of the Cortex decoder SDK (not served): the success beep.
public class Beeper
{
    private ToneGenerator tone;

    public Beeper(Context context)
    {
        try { tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80); }
        catch (RuntimeException ex) { tone = null; }
    }

    public void beep()
    {
        if (tone != null) tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void release()
    {
        if (tone != null) tone.release();
        tone = null;
    }
}
