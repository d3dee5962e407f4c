package selmelia.classbrand.android.sound;

/**
 * One queued segment of SoundVoice: the text to speak and the pause in milliseconds after it
 * (0 means SoundVoice.SendSleep).
 */
public class TtsVoice {

    private String voiceText;
    private int sendSleep;

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    public int getSendSleep() {
        return sendSleep;
    }

    public void setSendSleep(int sendSleep) {
        this.sendSleep = sendSleep;
    }
}
