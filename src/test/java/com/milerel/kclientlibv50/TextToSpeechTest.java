/*
 * Exercises the text-to-speech actions of a launched form against Robolectric's
 * ShadowTextToSpeech. tap registers voices, builds a form whose button runs the given actions, and
 * drives the main looper until the last row sets VAR(9) to "done". On the way it fires the
 * engine's init callback as soon as an engine appears. Each test then inspects the last engine's
 * shadow for the spoken text, language, rate and shutdown, and reads the result variables the
 * actions filled.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import java.util.Collections;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TextToSpeechTest {
    @Before
    public void noEngine() {
        CDadosCarregados.textToSpeech = null;
    }

    // Form 1 with text 1 "Ann" and button 2, whose tap runs the actions (number, arguments) in
    // order and then sets VAR(9) to "done". The engine has voices for the given languages; once
    // action 150 makes it, it reports its start as an engine does.
    static CMyFormDlg tap(String[] languages, Object[][] actions) throws Exception {
        for (String language : languages)
            ShadowTextToSpeech.addVoice(new Voice(language, Locale.forLanguageTag(language), Voice.QUALITY_NORMAL,
                    Voice.LATENCY_NORMAL, false, Collections.<String>emptySet()));
        // Three fixed rows, the given actions and the closing VAR(9) row make actions.length + 4;
        // order 99 puts that row after the given actions, whose orders count up from 0.
        String[] sql = new String[actions.length + 4];
        sql[0] = "Insert Into MFJAN Values (1, 240, 400, 0, 0)";
        sql[1] = Projects.control(1, 1, 10, 20, 100, 30, "Ann", "");
        sql[2] = Projects.control(2, 5, 10, 60, 100, 30, "OK", "X1");
        for (int i = 0; i < actions.length; i++)
            sql[i + 3] = "Insert Into MFACT Values (1, 2, 'X1', " + actions[i][0] + ", '" + actions[i][1] + "', " + i + ", " + i + ")";
        sql[actions.length + 3] = "Insert Into MFACT Values (1, 2, 'X1', 4, 'VAR(9);done', 99, 99)";
        CMyFormDlg form = Projects.start(Projects.make(sql));
        Projects.item(form, 2).getView().performClick();
        // the engine is made on the UI thread while a worker waits for it
        boolean started = false;
        // At most 500 rounds of 10 ms, about five seconds, each idling the main looper so the
        // engine can be made there; init is reported only on the first round an instance exists.
        for (int i = 0; i < 500 && !"done".equals(form.formVariables[9]); i++) {
            ShadowLooper.idleMainLooper();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && !started) {
                started = true;
                // Reporting SUCCESS lets the waiting worker go on to the actions after 150.
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            Thread.sleep(10);
        }
        assertEquals("done", form.formVariables[9]);
        return form;
    }

    static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void aStartedEngineSpeaksTheTextAtTheSetRateAndLanguage() throws Exception {
        CMyFormDlg form = tap(new String[] {"en-US", "pt-BR"}, new Object[][] {{150, "VAR(1)"}, {153, "1.5"},
                {152, "PT-br;VAR(2)"}, {151, "Bom dia, CTRL(1);0;0;VAR(3)"}});
        // All three result variables are empty when each action succeeds, so the joined text is a
        // single space.
        assertEquals(" ", form.formVariables[1] + " " + form.formVariables[2] + form.formVariables[3]);
        assertEquals("Bom dia, Ann", engine().getLastSpokenText());
        assertEquals(new Locale("pt", "BR"), engine().getCurrentLanguage());
        // The rate is read from the engine's private mParams bundle, where the 1.5 set above
        // appears as 150.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(150, params.getInt("rate"));
    }

    @Test
    public void aLanguageTheEngineLacksFallsBackToItsBaseLanguageOrIsRefused() throws Exception {
        CMyFormDlg form = tap(new String[] {"fr-FR", "en-GB"}, new Object[][] {{150, "VAR(1)"}, {152, "en-US;VAR(2)"},
                {152, "de-DE;VAR(3)"}, {157, "VAR(4)"}});
        // en-US has no voice, but en-GB shares its base language, so VAR(2) stays empty and en-GB
        // is used; de-DE has no voice in its language and is refused with the message in VAR(3).
        assertEquals("", form.formVariables[2]);
        assertEquals(new Locale("en", "GB"), engine().getCurrentLanguage());
        assertEquals("Language not available!", form.formVariables[3]);
        // the end of speech shuts the engine down
        assertEquals("", form.formVariables[4]);
        assertTrue(engine().isShutdown());
        assertNull(CDadosCarregados.textToSpeech);
    }

    @Test
    public void speakingBeforeTheEngineStartsGivesTheSpeakCallsError() throws Exception {
        // Action 150 never runs, so no engine exists and the speak action writes an error into
        // VAR(1).
        CMyFormDlg form = tap(new String[] {"en-US"}, new Object[][] {{151, "Hi;0;0;VAR(1)"}});
        assertNotEquals("", form.formVariables[1]);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
