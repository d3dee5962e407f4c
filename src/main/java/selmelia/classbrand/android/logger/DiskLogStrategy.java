/*
 * Turns each log call into a Handler message whose what is the level and whose obj is the text.
 * WriteHandler appends each text to a CSV file named after the minute it was chosen. A repeating
 * task picks a new file name two minutes after construction and every thirty minutes after that.
 * Ten seconds after each change, every other file in the folder is uploaded with the stored cardId
 * and deleted when the server answers success true. currentFileName is static, so all WriteHandler
 * instances share one current file.
 */
package selmelia.classbrand.android.logger;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Passes log strings to a handler that writes them to disk.
 */
public class DiskLogStrategy implements LogStrategy {
    private static final String TAG = "diskLog-strategy-page";
    @NonNull
    private final Handler handler;

    public DiskLogStrategy(@NonNull Handler handler) {
        this.handler = Utils.checkNotNull(handler);
    }

    @Override
    public void log(int level, @Nullable String tag, @NonNull String message) {
        Utils.checkNotNull(message);

        // handleMessage reads only obj, so the level travels with the message but does not change
        // what is written.
        handler.sendMessage(handler.obtainMessage(level, message));
    }

    static class WriteHandler extends Handler {
        /**
         * Empty until the first write or rotation sets it; because it is static, all handlers
         * share the same name.
         */
        private static String currentFileName = "";
        @NonNull
        private String folder = "";
        private final int maxFileSize;
        private SimpleDateFormat dateFormat;
        private SharedPreferences sp;
        WriteHandler(@NonNull Looper looper, @NonNull String folder, @NonNull SharedPreferences sp, int maxFileSize) {
            super(Utils.checkNotNull(looper));
            this.folder = Utils.checkNotNull(folder);
            this.maxFileSize = maxFileSize;
            this.sp = sp;
            // Names change once per minute, so two rotations within the same minute reuse one
            // file; Locale.UK keeps the digits ASCII.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.UK);
            // The first rotation runs after 120000 ms. Field initializers run before the rest of
            // the constructor body, so runnable is already set here.
            postDelayed(runnable,2*60*1000);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                changeFileName();
                //30分钟更新一次
                postDelayed(this,30*60*1000);
            }
        };

        @Override
        public void handleMessage(@NonNull Message msg) {
            String content = (String) msg.obj;

            // The file is looked up again for every message, so a name changed by rotation takes
            // effect on the next write.
            File file = getLogFile(folder, currentFileName);

            FileWriter fileWriter = null;
            try {
                // Opened in append mode and closed after each message, so nothing stays buffered
                // between messages.
                fileWriter = new FileWriter(file, true);

                writeLog(fileWriter, content);

                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // On a write error the stream is closed quietly and that message is lost.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            } 
        }

        private void writeLog(@NonNull FileWriter fileWriter, @NonNull String content) throws IOException {
            Utils.checkNotNull(fileWriter);
            Utils.checkNotNull(content);

            fileWriter.append(content);
        }

        private File getLogFile(@NonNull String folderName, @NonNull String fileName) {
            Utils.checkNotNull(folderName);
            Utils.checkNotNull(fileName);
            // The first write before any rotation names the file after the current minute.
            if(StringUtils.isBlank(currentFileName)){
                currentFileName = dateFormat.format(new Date());
            }
            File folder = new File(this.folder);
            File newFile = new File(folder,currentFileName+".csv");
            // If createNewFile fails, the error is printed and the File is returned anyway, so the
            // FileWriter raises the IOException that handleMessage handles.
            if (!newFile.exists()){
                try {
                    newFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return newFile;
        }

        private void changeFileName() {
            // The new name is set before the upload task runs, so the old file is no longer
            // current and gets uploaded.
            currentFileName = dateFormat.format(new Date());
            final File folder = new File(this.folder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The upload runs 10000 ms later on this handler's looper, between queued log writes.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //这里进行上传 获取cardId
                    File[] files = folder.listFiles();
                    for (File file : files) {
                        //当前文件正在写入不作处理
                        if(currentFileName!=null &&(currentFileName+".csv").equals(file.getName())){
                            continue;
                        }
                        //判断 cardId是否存在，存在才上传
                        String cardId = sp.getString("cardId","");
                        if (StringUtils.isNotEmpty(cardId)){
                            //上传log之前，刷新设备配置到本地log文件中
                            setLogShow();
                            uploadFile("https://logs.example/eccShow/eclasscard/upload/clientlog",file,cardId);
                        }else{
                            Logger.t(TAG).e("cardID不存在!");
                        }
                    }
                }
            },10*1000);
        }

        //上传log前记录当前配置
        private void setLogShow(){
            try {
            // Missing keys fall back to empty text, 0, or -1 for the orientation.
            String deviceKey = sp.getString("deviceKey", "");
            String schoolKey = sp.getString("schoolKey", "");
            String portKey = sp.getString("portKey", "");
            String portKey2 = sp.getString("portKey2", "");
            int rateKey = sp.getInt("rateKey", 0);
            int ruleKey = sp.getInt("ruleKey", 0);
            int orientationKey = sp.getInt("orientationKey", -1);
                String factoryTypeKey = sp.getString("factoryTypeKey", "");
                String wpversionKey = sp.getString("wpversionKey", "");
                Logger.t(TAG).d("设置信息" + "{设备号：" + deviceKey + "" + "学校标识：" + schoolKey + "班牌类型：" + factoryTypeKey + "串口1：" + portKey + "串口2：" + portKey2 + "波特率：" + rateKey + "规则：" + ruleKey + "方向：" + orientationKey  + "版本：" + wpversionKey + "}");
        }catch(Exception e){
            e.printStackTrace();
        }
        }

        /*
         * 上传
         * @param actionUrl 上传服务器地址
         * @param uploadFile 要上传的文件
         * @param cardId 设备的cardId
         */
        private void uploadFile(String actionUrl, File uploadFile, String cardId) {
            try {
                HttpPostUtil hpu = new HttpPostUtil(actionUrl);
                //文件名字
                String fileName = uploadFile.getName();
                //发送文件
                hpu.addFileParameter(fileName, uploadFile);
                //发送文本
                hpu.addTextParameter("cardId", cardId);
                hpu.addTextParameter("filename",fileName);

                byte[] result = hpu.send("text/csv");
                // The server reply is read as UTF-8 JSON.
                String res = new String(result, "UTF-8");
                JSONObject obj = JSON.parseObject(res);
                Logger.t(TAG).i("jsonObject：" + obj);
                // A reply without a success key gives null, which throws when unboxed; the catch
                // below then keeps the file for the next rotation.
                boolean isTrue = obj.getBoolean("success");
                if (isTrue) {
                    // 删除上传成功的文件
                    uploadFile.delete();
                } else {
                    Logger.t(TAG).e("设备："+ cardId +" 上的"+uploadFile.getName()+"日志上传失败!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.t(TAG).e("错误："+e.getMessage());
            }
        }
    }
}
