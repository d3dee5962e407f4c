/*
 * Checks SoundVoice on Robolectric's TextToSpeech shadow, where each test finishes engine setup by
 * hand through engineReady. It covers the error reported when no Chinese voice is available,
 * speaking a text at once, and the looping mode. In that mode, a text split at [@暂停=ms] markers is
 * spoken segment by segment, pausing after each one for the time its following marker gives, and
 * starts over at the end. Clear ends the looping worker thread, and Stop shuts the engine down.
 */
package selmelia.classbrand.android.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundVoiceTest {

    /** The engine reports ready, as Android's TTS service would. */
    private static ShadowTextToSpeech engineReady() {
        // Takes the most recently created engine, which is the one the SoundVoice just built.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow never calls the init listener on its own, so success is reported by hand
        // here.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void speaksAtOnceOrRepeatsTheQueueAndReportsAMissingChineseVoice() throws Exception {
        final List<String> errors = new ArrayList<>();
        SoundVoice withoutChinese = new SoundVoice(RuntimeEnvironment.getApplication());
        withoutChinese.OnEventListener(new SoundVoice.IEventBack() {
            @Override
            public void onError(String msg) {
                errors.add(msg);
            }
        });
        engineReady();
        // Without Chinese in the shadow's available languages, init success still ends in the
        // listener's onError with this message.
        assertEquals(Arrays.asList("语音初始化失败,请安装中文语音"), errors);

        // Chinese must be made available before the next SoundVoice is built, since the language
        // is chosen during init.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        SoundVoice voice = new SoundVoice(RuntimeEnvironment.getApplication());
        ShadowTextToSpeech engine = engineReady();
        assertEquals(Locale.CHINA, engine.getCurrentLanguage());
        // Without looping, the text is spoken whole.
        voice.Speak("请张三到校门口");
        assertEquals("请张三到校门口", engine.getLastSpokenText());

        // with IsLoop the segments split at [@暂停=ms] are spoken in turn and start over
        engine.clearLastSpokenText();
        voice.IsLoop = true;
        voice.SendSleep = 20;
        voice.Speak("第一段[@暂停=20]第二段");
        // The first segment appearing again after the second one shows that the loop started over.
        List<String> expected = Arrays.asList("请张三到校门口", "第一段", "第二段", "第一段");
        // Polls every 20 ms, up to about 20 s, until four texts have been spoken.
        for (int i = 0; i < 1000 && engine.getSpokenTextList().size() < expected.size(); i++) {
            Thread.sleep(20);
        }
        voice.Stop();
        assertEquals(expected, engine.getSpokenTextList().subList(0, 4));
        // Stop also shuts down the engine.
        assertTrue(engine.isShutdown());
    }

    @Test
    public void loopingPausesAfterEachSegmentForItsOwnMarkerAndClearEndsTheWorker() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        SoundVoice voice = new SoundVoice(RuntimeEnvironment.getApplication());
        ShadowTextToSpeech engine = engineReady();
        voice.IsLoop = true;
        // The 20 ms marker follows the first segment and the 1500 ms marker the second, so after
        // two segments the worker waits 1.5 s before the third one.
        voice.Speak("一[@暂停=20]二[@暂停=1500]三");
        for (int i = 0; i < 500 && engine.getSpokenTextList().size() < 2; i++) {
            Thread.sleep(10);
        }
        // 500 ms is well inside the 1500 ms pause, so the third segment must not be spoken yet.
        Thread.sleep(500);
        assertEquals(Arrays.asList("一", "二"), engine.getSpokenTextList());

        // The worker is read through its private field before Clear, so the thread itself can be
        // joined.
        Thread worker = ReflectionHelpers.getField(voice, "worker");
        voice.Clear();
        voice.Speak("四");
        // Despite the new Speak after Clear, the old worker must end within 5 s.
        worker.join(5000);
        assertFalse(worker.isAlive());
        voice.Stop();
    }
}
