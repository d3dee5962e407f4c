/*
 * Speaks text through Android's TextToSpeech, either at once or as a repeating playlist. Speak
 * splits text at pause markers such as [@暂停=500]. With IsLoop false, each segment goes straight to
 * the engine. With IsLoop true, the segments become TtsVoice items in a concurrent queue that a
 * single worker thread plays in turn. The engine initializes asynchronously and reports a missing
 * Chinese voice through the IEventBack set with OnEventListener. Stop and Clear end the worker by
 * clearing IsRun or the worker field, which the loop checks on every pass.
 */
package selmelia.classbrand.android.sound;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selmelia.classbrand.android.logger.Logger;

public class SoundVoice {
    private static final String TAG = SoundVoice.class.getSimpleName();
    /**
     * Default pause in milliseconds, used whenever a segment or item has a pause of 0.
     */
    public int SendSleep=1000;
    public boolean IsLoop=false;
    IEventBack icallBack=null;
    private volatile boolean IsRun=false;
    private Queue<TtsVoice> ListVoice = new ConcurrentLinkedQueue<TtsVoice>();
    /**
     * Identity of the current worker thread; the loop keeps running only while this still points
     * at it, so setting it to null retires that thread.
     */
    private volatile Thread worker = null;						//线程发送实时数据

    private TextToSpeech tts;
    private Context context;

    public interface IEventBack
    {
        void onError(String Msg);
    }

    public void OnEventListener(IEventBack callback)
    {
        icallBack=callback;
    }

    public int SetSpeechRate(float rate) {
        int ret=0;
        // A rate of exactly 9999 skips the engine call and returns 0; any other value is passed to
        // setSpeechRate and its status is returned.
        if(rate==9999){
            ret=0;
        }else{
            ret = tts.setSpeechRate(rate);
        }
        return ret;
    }

    public int SetSpeechPitch(float pitch) {
        int ret=0;
        if(pitch==9999){
            ret=0;
        }else{
            ret = tts.setPitch(pitch);
        }
        return ret;
    }


    public SoundVoice(Context context) {
        this.context=context;
        // Engine setup is asynchronous, so a callback set through OnEventListener right after
        // construction can still receive the language error.
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // 如果装载TTS引擎成功
                if (status == TextToSpeech.SUCCESS) {
                    // 设置使用中文语音朗读
                    int result = tts.setLanguage(Locale.CHINA);
                    // 判断是否支持中文
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        if(icallBack != null)
                            icallBack.onError("语音初始化失败,请安装中文语音");
                    } else {
                        Start();
                    }
                }
            }

        });

    }
    /**
     * Shuts the engine down, so this instance cannot speak again. Clear only empties the queue,
     * stops the current speech and ends the worker; a later looping Speak starts a new one.
     */
    public void Stop(){
        IsRun=false;
        ListVoice.clear();
        tts.stop();
        tts.shutdown();
        worker=null;
    }

    public void Clear(){
        ListVoice.clear();
        tts.stop();
        worker=null;
    }



    public void speakSpeech(String voiceText, long sleep) {

        // When the engine is idle, the text is queued without a pause. Only while it is already
        // speaking does the text get an utterance id and a trailing silence of sleep milliseconds,
        // or SendSleep when sleep is 0.
        if (!tts.isSpeaking()) {
            tts.speak(voiceText,TextToSpeech.QUEUE_ADD,null);
        } else {
            long pause=sleep==0?SendSleep:sleep;
            HashMap<String,String> param=new HashMap<String,String>();
            param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
            tts.speak(voiceText, TextToSpeech.QUEUE_ADD, param);
            tts.playSilence(pause, TextToSpeech.QUEUE_ADD, null);
        }
    }

    public void Speak(String voiceText) {
        try {
            String pattern = "\\[@暂停=[0-9]+\\]";//"暂停=[毫秒]"
            String marker="";
            Pattern markerPattern = Pattern.compile(pattern);
            // 现在创建 matcher 对象
            Matcher matcher = markerPattern.matcher(voiceText);
            String[] voiceTextlist = markerPattern.split(voiceText);
            TtsVoice ttsVoice;
            // Example: "a[@暂停=500]b[@暂停=200]c" splits into a, b and c. The first find gives the
            // 500 marker, so a gets 500; the next find gives 200 for b; and c, the last segment,
            // gets 0.
            if(voiceTextlist.length>1){//有多段播放语音，则需要循环
                if(matcher.find()) {
                    marker=matcher.group();
                }
                int j=0;
                int lastIndex=voiceTextlist.length-1;
                for (String str : voiceTextlist) {
                    Logger.t(TAG).d("语音：,%s", str);
                    int sleeps=0;
                    // The last segment gets no pause of its own, so sleeps stays 0.
                    // Each segment but the last takes the pause of the marker after it.
                    if(j<lastIndex) {
                        // substring(5, length-1) skips the five characters "[@暂停=" and the closing
                        // bracket, so "[@暂停=500]" yields 500.
                        sleeps = Integer.parseInt(marker.substring(5,marker.length()-1));
                        if(matcher.find()) marker=matcher.group();
                    }
                    if (!IsLoop) {
                        speakSpeech(str, sleeps);
                    } else {
                        ttsVoice = new TtsVoice();
                        ttsVoice.setVoiceText(str);
                        ttsVoice.setSendSleep(sleeps);
                        ListVoice.offer(ttsVoice);
                    }
                    j++;
                }// end for
            }else {
                if (!IsLoop) {
                    speakSpeech(voiceText,0);
                } else {
                    ttsVoice = new TtsVoice();
                    ttsVoice.setVoiceText(voiceText);
                    ListVoice.offer(ttsVoice);
                }
            }
             // Only one worker is started; later looping calls just add to the queue it is already
             // draining.
             if(IsLoop && worker==null){
                 worker =  new Thread(new Runnable() {
                 @Override
                 public void run() {
                     OnStart();
                 }
             });
             worker.start();
             }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Worker loop. While the engine is speaking or the queue is empty, it checks once a second.
     * Each spoken item goes back to the tail, so the list repeats until IsRun is cleared or Clear
     * drops this worker.
     */
    private void OnStart(){
        TtsVoice ttsVoice;
        IsRun=true;
        while (IsRun && worker==Thread.currentThread()){
            try {
                boolean bpoll=!tts.isSpeaking(); //不是播放状态才获取数据播放
                if(!bpoll || ListVoice.size()<=0){
                    Thread.sleep(1000);
                    continue;
                }
                ttsVoice=ListVoice.poll();
                if(ttsVoice!=null) tts.speak(ttsVoice.getVoiceText(),TextToSpeech.QUEUE_ADD,null);
                if (ttsVoice == null) Thread.sleep(SendSleep); //延迟xx毫秒再执行；
                else {
                    if(IsLoop) ListVoice.offer(ttsVoice);
                    // The pause comes from the item itself, so a segment's marker delay spaces it
                    // from the next item; a pause of 0 falls back to SendSleep.
                    if(ttsVoice.getSendSleep()==0) Thread.sleep(SendSleep);//延迟xx毫秒再执行；
                    else Thread.sleep(ttsVoice.getSendSleep());//延迟xx毫秒再执行；
                }
            } catch (Exception e) {
                // Exceptions, including an interrupted sleep, are only logged, so the loop carries
                // on while IsRun holds.
                Logger.t(TAG).d("语音错误：,%s", e.getMessage());
            }
        }// end while

    }

    public void Start(){

    }





}
