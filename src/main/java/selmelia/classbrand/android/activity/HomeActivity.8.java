package selmelia.classbrand.android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.fenvinor.toolkit.FenvinorTech;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ys.rkapi.MyManager;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.service.FaceService;
import selmelia.classbrand.android.sound.SoundVoice;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.ToastUtils;

public class HomeActivity extends SerialPortActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();
	public static boolean abdApiInitializ;
	public static String  codeStr = "";
	public static boolean dgApiInitializ = false;
	public static boolean dhApiInitializ;
	public static boolean gpxApiInitializ;
	public static boolean hhApiInitializ;
	public static boolean hkApiInitializ;
	public static boolean hraApiInitializ;
	public static boolean isSetOpenCloseTime;
	/**二维码键值是否小写还是大写**/
    public static boolean mCaps;
	private static SoundVoice soundVoice;
	public static boolean xwApiInitializ;
	public static boolean ydApiInitializ;
	public static boolean zhApiInitializ;
	private XWalkView mWebView;
	private Button settingBackBtn;
	private FaceService faceService = null;
   
	
    @TargetApi(Build.VERSION_CODES.M)
    private void requestSettingCanDrawOverlays() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "请打开显示悬浮窗开关!", Toast.LENGTH_LONG).show();
                if (sdkInt >= Build.VERSION_CODES.O) {
                	Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
	                startActivityForResult(intent, 1);
                } else if (sdkInt >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1);
                }
            }
        }
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getDeviceId() == -1) {
			return super.dispatchKeyEvent(event);
		}
		int keyCode = event.getKeyCode();
		Logger.t(TAG).i("二维码keyCode；" + keyCode);
		checkLetterStatus(event);
	
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
			    //监测到回车，一般指一次扫码完成
				Logger.t(TAG).i("二维码；"+ codeStr);
				
			    submitCodeMatch(codeStr);
			    if(dgApiInitializ) {
					submitAttendance(codeStr.replaceAll("^(0+)", ""));
				}
			    codeStr = "";
			    mCaps = false;
			
			} else {
				char newChar = getInputCode(event);
				if (newChar != 0 && newChar != ' ') {
					codeStr += newChar;
				}
				Logger.t(TAG).i("二维码test；" + codeStr);
			}
		}
		return true;
	}
	
	/**是否是大写**/
    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }
    /**二维码获取输入的内容**/
    private char getInputCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        char aChar;
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            aChar = (char) ((mCaps ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (mCaps) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    	aChar = ')';
                        break;
                    case KeyEvent.KEYCODE_1:
                    	aChar =  '!';
                        break;
                    case KeyEvent.KEYCODE_2:
                    	aChar =  '@';
                        break;
                    case KeyEvent.KEYCODE_3:
                    	aChar =  '#';
                        break;
                    case KeyEvent.KEYCODE_4:
                    	aChar =  '$';
                        break;
                    case KeyEvent.KEYCODE_5:
                    	aChar =  '%';
                        break;
                    case KeyEvent.KEYCODE_6:
                    	aChar =  '^';
                        break;
                    case KeyEvent.KEYCODE_7:
                    	aChar =  '&';
                        break;
                    case KeyEvent.KEYCODE_8:
                    	aChar =  '*';
                        break;
                    case KeyEvent.KEYCODE_9:
                    	aChar =  '(';
                        break;
                    default:
                    	aChar =  ' ';
                        break;
                }
            } else {
            	aChar =  (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_STAR:
                	aChar =   '*';
                    break;
                case KeyEvent.KEYCODE_POUND:
                	aChar =   '#';
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                	aChar =   '.';
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    if (mCaps) {
                    	aChar =  ':';
                    } else {
                    	aChar =  ';';
                    }
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    if (mCaps) {
                    	aChar =  '_';
                    } else {
                    	aChar =  '-';
                    }
                    break;
                case KeyEvent.KEYCODE_SLASH:
                	aChar =  '/';                 
                    break;
                case KeyEvent.KEYCODE_BACKSLASH: 
                	aChar =  (mCaps ? '|' : '\\');
                    break;
                case KeyEvent.KEYCODE_AT:
                	aChar =  '@';
                    break;
                default:
                	aChar =   ' ';
                    break;
            }
        }
        return aChar;
    }
  
    /**返回主页面**/
	public void refreshActivity() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	Logger.t(TAG).i("refreshActivity");
		    	if(settingBackBtn != null){
		    		settingBackBtn.setVisibility(View.GONE);
		    	}
		    	removeClassHandle();
		    	startActivity(new Intent(HomeActivity.this, WelcomeActivity.class));
	    		finish();
		    }
		  }, 2000);
	}
	
	public void operateSystem(String operate) {
		Logger.t(TAG).i("operateSystem；" + operate);
		if("1".equals(operate)){
			//重启
			if (hhApiInitializ) {
				sendOperateRemark(operate , true);
				sendBroadcast(new Intent("android.intent.action.reboot"));
			} else if (hraApiInitializ) {
				sendOperateRemark(operate , true);
				sendBroadcast(new Intent("com.hra.reboot"));
			} else if(dgApiInitializ){
				sendOperateRemark(operate , true);
				//会度触摸屏重启
				FenvinorTech h = new FenvinorTech(this);
				h.reboot();
			}else {
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
		} else if("2".equals(operate)){
			sendOperateRemark(operate , false);
			Logger.t(TAG).i("not match operateSystem：" + operate);
		} else if("3".equals(operate)){
			//休眠
			if(hhApiInitializ){
		        sendOperateRemark(operate , true);
				sendBroadcast(new Intent("android.intent.action.gotosleep"));
			}else{
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
        } else if("4".equals(operate)){
        	//唤醒
        	if (hhApiInitializ) {
                sendOperateRemark(operate , true);
                sendBroadcast(new Intent("android.intent.action.exitsleep"));
        	} else if (zhApiInitializ){
        		sendOperateRemark(operate , true);
        		MyManager.getInstance(this).turnOnBackLight();
        	}else {
        		sendOperateRemark(operate , false);
        		Logger.t(TAG).i("not match operateSystem：" + operate);
			}
        } else if("5".equals(operate)){
        	if (hraApiInitializ) {
        		sendOperateRemark(operate , true);
				Intent intent = new Intent("com.hra.show");
				sendBroadcast(intent);
			} else if(dgApiInitializ){
				sendOperateRemark(operate , true);
				FenvinorTech h = new FenvinorTech(this);
				//显示导航栏、状态栏
				h.showNavigationBar(true);
				h.showStatusBar(true);
			} else {
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
        }else if("6".equals(operate)){
			//关机
			if (hhApiInitializ) {
				sendOperateRemark(operate , true);
				sendBroadcast(new Intent("android.intent.action.shutdown"));
			} else if(dgApiInitializ){
				sendOperateRemark(operate , true);
				//会度触摸屏关机
				FenvinorTech h = new FenvinorTech(this);
				h.shutdown();
			} else {
				sendOperateRemark(operate , false);
				Logger.t(TAG).i("not match operateSystem：" + operate);
			}
		}else if("7".equals(operate)){
			//更新软件
			updateApp();
			sendOperateRemark(operate , true);
			Logger.t(TAG).i("not match operateSystem：" + operate);
		}else {
			Logger.t(TAG).i("not match operateSystem：" + operate);
		}
	}

	//开关机发送记录日志
	private void sendOperateRemark(final String type, final boolean isSet) {
		try {
			BaseHttpTask baseHttp = new BaseHttpTask(HomeActivity.this,true);
			baseHttp.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Results rs) {
					final String json = (String) rs.getObject();
					if ("error0".equals(json)) {
						Logger.t(TAG).d(type + "通知设置开关机时间日志失败：参数丢失");
					} else if ("error1".equals(json)) {
						Logger.t(TAG).d(type + "通知设置开关机时间日志失败");
					} else if ("success".equals(json)) {
						Logger.t(TAG).d(type + "通知设置开关机时间日志成功");
					}
				}
			});
			baseHttp.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Results rs) {
					Logger.t(TAG).d("通知设置开关机时间日志失败：" + type +"-" +rs.getMessage());
				}
			});
			baseHttp.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject resultObj) throws JSONException {
					return JsonEntityUtils.getOpenCloseLog(resultObj);
				}
			});

			String cardId = sp.getString("cardId", "");

			String url = "https://server.example/eccShow/eclasscard/openClose/sendlog";
			Params p = new Params(url);
			Map<String, String> obParmMap = new HashMap<String, String>();
			obParmMap.put("cardId", cardId);
			if(isSet){
				obParmMap.put("timeRemark", type + ":set");
			}else {
				obParmMap.put("timeRemark", type + ":not set");
			}
			obParmMap.put("logType", "operate");
			baseHttp.execute(p, new Params(obParmMap));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 播放声音
	 */
	private void songText(String text) {
		if (soundVoice == null) {
			soundVoice = new SoundVoice(this);
			soundVoice.OnEventListener(new SoundVoice.IEventBack() {

				@Override
				public void onError(String str) {
					ToastUtils.displayTextShort(HomeActivity.this, str);
				}
			});
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
		}
		if (StringUtils.isNotBlank(text)) {
			soundVoice.Speak(text);
		} else {
			ToastUtils.displayTextShort(HomeActivity.this, "没有找到数据");
		}
	}

	/**
	 * 打开地震预警模块
	 */
	public void openEarthQuakeWarning(){
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.huania.earthquakewarning");
		// 未安装该应用时没有启动 Intent
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	//首页地址
	private String makeIndexUrl(){
		return "https://server.example/eccShow/eclasscard/showIndex";
	}	
	
	//首页地址请求参数
	private String makeParmIndexUrl(){
		return "domain=https://server.example&serverType=0";
	}

	public class JsInterface {
		@JavascriptInterface
		public void refresh() {
			Logger.t(TAG).d("点击了刷新按钮");
			loadErrorPage();
		}

		@JavascriptInterface
		public void jiazai(String cardId) {
			Logger.t(TAG).d("点击了刷新按钮");
			loadErrorPage();
		}
		
		@JavascriptInterface
		public void showFaceWindow() {
			Logger.t(TAG).d("点击了显示");
			showFloatingWindow();
		}
		
		@JavascriptInterface
		public void hideFaceWindow() {
			hideFloatingWindow();
		}
		
		/**
		 * 执行开关机的发送与判断
		 */
		@JavascriptInterface
		public void setOpenAndClose() {
			Logger.t(TAG).d("执行获取定时开关机信息");

			//重新获取定时开关机了，进入下一轮获取，因此需要初始化当前定时开关机状态
			isSetOpenCloseTime = false;
			reStartGetOpenClose();
			if(!xwApiInitializ && !hkApiInitializ && !hraApiInitializ && !gpxApiInitializ && !ydApiInitializ && !dhApiInitializ && !zhApiInitializ && !abdApiInitializ && !hhApiInitializ && !dgApiInitializ){
				loadTimeOpenClose("");
			}
		}

		//同步服务图片
		@JavascriptInterface
		public void getFacePic() {
			Logger.t(TAG).d("执行获取服务图片信息");
			if(faceService != null && faceService.isInitializ()){
				faceService.syncPic();
			}
		}
		

		/**跳转到外部链接**/
		@JavascriptInterface
		public void loadOutLink(final String url) {
			Logger.t(TAG).d("跳转到外部链接" + url);
			if(!StringUtils.startsWithIgnoreCase(url, "http")){
				ToastUtils.displayTextShort(HomeActivity.this, "链接格式有误!");
				return;
			}
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							settingBackBtn.setVisibility(View.VISIBLE);
						}
					}, 2000);	
					mWebView.loadUrl(url);
				}
			});
		}
		
		@JavascriptInterface
		public void leaveToGoWelcome() {
			refreshActivity();
		}

		
		@JavascriptInterface
		public void getEccDevice() {
			loadErrorPage();
		}
		
		@JavascriptInterface
		public void operateSystemApk(String operate) {
			operateSystem(operate);
		}

		@JavascriptInterface
		public void goToSetPage(){
			startSetActivity();
		}
		
		
	}

}
