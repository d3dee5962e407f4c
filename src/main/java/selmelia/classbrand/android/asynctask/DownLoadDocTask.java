/*
 * Downloads a URL to a local file in a background task and reports percentage progress to a
 * ProgressBar. params[0] holds the URL string and params[1] the target path. On success the
 * Results message is the saved path; on failure it is a short reason. The file is truncated before
 * writing, so any earlier content at that path is replaced. Data is copied in 10 KB chunks until
 * end of stream, until the declared length is reached, or until the downloading flag turns false.
 */
package selmelia.classbrand.android.asynctask;

import android.content.Context;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.logger.Logger;

public class DownLoadDocTask extends AbstractTask {

          /**
           * Guards the copy loop and is cleared in the finally block once a download ends.
           */
          private boolean downloading = true;
          private ProgressBar progressBar;

          public DownLoadDocTask(Context context, boolean isShowProgressDialog, ProgressBar progressBar) {
                    super(context, isShowProgressDialog);
                    this.progressBar = progressBar;
          }

          @Override
          protected Results doHttpRequest(Params... params) {
                    // Both params must be present and hold Strings. A missing or wrong one throws
                    // here, before the try, so AbstractTask reports it as a server connection
                    // error.
                    String httpUrl = (String) params[0].getObject();
                    String savePath = (String) params[1].getObject();
                    URL url = null;
                    HttpURLConnection conn = null;
                    InputStream in = null;
                    RandomAccessFile saveFile = null;
                    Results res = null;
                    try {
                              url = new URL(httpUrl);
                              if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                                        conn = (HttpsURLConnection) url.openConnection();
                              } else {
                                        conn = (HttpURLConnection) url.openConnection();
                              }
                              conn = (HttpURLConnection) url.openConnection();
                              conn.setAllowUserInteraction(true);
                              // Connect and read each wait at most 15 seconds (15 * 1000 ms);
                              // going over either lands in the SocketTimeoutException branch.
                              conn.setConnectTimeout(15 * 1000);
                              conn.setReadTimeout(15 * 1000);
                              // This is -1 when the server sends no length. In that case no
                              // progress is published and the loop ends only at end of stream.
                              int totalByte = conn.getContentLength();
                              in = conn.getInputStream(); // 请求得到相关资源
                              File file = new File(savePath);
                              // Missing parent directories are created. A path with no parent
                              // throws here and is reported as a format or path error.
                              if (!file.getParentFile().exists()) {
                                        file.getParentFile().mkdirs();
                              }
                              saveFile = new RandomAccessFile(file, "rw");
                              long fileLength = 0;
                              // Setting the length to 0 and seeking to 0 discard any existing
                              // content, so each download starts writing at byte 0.
                              saveFile.setLength(fileLength);
                              saveFile.seek(fileLength);
                              byte[] buf = new byte[10240];
                              int writeByte = 0;
                              while (downloading) {
                                        int n = in.read(buf);
                                        if (n == -1) {
                                                  break;
                                        }
                                        saveFile.write(buf, 0, n);
                                        writeByte += n;
                                        if (totalByte > 0) {
                                                  // The percent is truncated to an int, e.g. 51,200 of
                                                  // 204,800 bytes gives 25. onProgressUpdate ignores
                                                  // the second value.
                                                  publishProgress((int) (writeByte * 100.0f / totalByte), 0);
                                        }
                                        // Stops once the declared byte count is reached, without
                                        // waiting for end of stream.
                                        if (writeByte == totalByte) {
                                                  break;
                                        }
                                        // Pauses 10 ms between chunks. An interrupt here throws
                                        // and is reported as a general download failure.
                                        Thread.sleep(10);
                              }
                              in.close();
                              saveFile.close();
                              conn.disconnect();
                              // The success message carries the saved path, so callers can locate
                              // the file.
                              res = new Results(true, savePath);
                    } catch (ConnectException e) {
                              e.printStackTrace();
                              // Refused or unreachable connections get their own message, because
                              // this catch comes before the general Exception catch.
                              res = new Results(false, "连接服务器失败");
                              Logger.t(DownLoadDocTask.class.getSimpleName()).d("下载apk失败,%s", res.getMessage());
                    } catch (SocketTimeoutException e) {
                              e.printStackTrace();
                              res = new Results(false, "连接超时");
                              Logger.t(DownLoadDocTask.class.getSimpleName()).d("下载apk失败,%s", res.getMessage());
                    } catch (Exception e) {
                              e.printStackTrace();
                              res = new Results(false, "下载失败,格式或者路径错误");
                              Logger.t(DownLoadDocTask.class.getSimpleName()).d("下载apk失败,%s,%s",
                                        res.getMessage(), e.getMessage());
                    } finally {
                              // Closing is attempted only when a connection was opened, since the
                              // stream and file are created after it.
                              downloading = false;
                              if (conn != null) {
                                        try {
                                                  if (in != null) {
                                                            in.close();
                                                  }
                                                  if (saveFile != null) {
                                                            saveFile.close();
                                                  }
                                                  if (conn != null) {
                                                            conn.disconnect();
                                                  }
                                        } catch (IOException e) {
                                                  e.printStackTrace();
                                        }
                              }
                    }
                    return res;
          }

          @Override
          protected void onProgressUpdate(Integer... values) {
                    // Runs on the UI thread; values[0] is the 0–100 percent computed in
                    // doHttpRequest.
                    progressBar.setProgress(values[0]);
                    super.onProgressUpdate(values);
          }

          public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

                    public boolean verify(String hostname, SSLSession session) {
                              return true;
                    }
          };

          public static void trustAllHosts() {
                    // Create a trust manager that does not validate certificate chains
                    TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

                              public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                        return new java.security.cert.X509Certificate[]{};
                              }

                              public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                              }

                              public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                              }
                    }};
                    // Install the all-trusting trust manager
                    try {
                              SSLContext sc = SSLContext.getInstance("TLS");
                              sc.init(null, trustAllCerts, new java.security.SecureRandom());
                              HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                    } catch (Exception e) {
                              e.printStackTrace();
                    }
          }
}
