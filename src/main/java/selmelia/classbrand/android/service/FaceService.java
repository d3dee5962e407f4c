/*
 * Bound service that activates the face recognition engine online and then owns a FloatingView
 * that does the face work. Binding starts activation on an IO thread, and the result comes back on
 * the main thread, where success creates the view and calls initFace. Clients reach the service
 * through FaceBinder and should check isInitialized before calling showFloatingWindow,
 * hideFloatingWindow or syncPic, since all three use the view directly. The isOpen flag keeps
 * repeated open or close requests from reaching the view twice.
 */
package selmelia.classbrand.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.arcsoft.face.FaceEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import selmelia.classbrand.android.arcface.common.FaceConstants;
import selmelia.classbrand.android.arcface.view.FloatingView;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.ThreadPoolManager;

/**
 * 人脸照片同步服务
 */
public class FaceService extends Service{
    private FloatingView mFloatingView;
    /**
     * A single binder instance is handed to every client, and all it does is return this service.
     */
    private FaceBinder facebinder = new FaceBinder();
    //悬浮的状态，是否是打开的
    private volatile boolean isOpen = false;
    // The pending activation, disposed in onDestroy so its result builds no view afterwards.
    private Disposable activation;
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // 人脸识别SDK在线激活
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                FaceEngine faceEngine = new FaceEngine();
                //在线激活引擎
                int activeCode = faceEngine.activeOnline(FaceService.this, FaceConstants.APP_ID, FaceConstants.SDK_KEY);
                emitter.onNext(activeCode);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                activation = d;
            }

            // Any code other than 0 or 90114 leaves mFloatingView null, so isInitialized() stays
            // false.
            @Override
            public void onNext(Integer integer) {
                // 0：激活成功，90114：已激活
                if (integer != 0 && integer != 90114) {
                    Logger.t("FaceService").e("人脸识别激活失败:" + "activeCode = " + integer);
                } else{
                    Logger.t("FaceService").i("activeCode:" + integer +" ,activeCode==0"+"人脸识别激活成功,"+"activeCode==90114人脸识别已激活");
                    mFloatingView=new FloatingView(FaceService.this);
                    mFloatingView.initFace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.t("FaceService").e("人脸识别激活失败:" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
        // The binder is returned at once, before activation finishes, so a client may see
        // isInitialized() as false right after binding.
        return facebinder;
    }


    @Override
    public void onDestroy() {
        Logger.t("FaceService").i("onDestroy");
        if(activation!=null)
        activation.dispose();
        if(mFloatingView!=null)
        mFloatingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service for start requests.
        return START_NOT_STICKY;
    }

    public class FaceBinder extends Binder {
        public FaceService getService(){

            return FaceService.this;
        }
    }

    //打开悬浮
    public void showFloatingWindow(){
        if(!isOpen){
            mFloatingView.openOrCloseView("open");
            isOpen=true;
        }
    }
    //关闭悬浮
    public void hideFloatingWindow(){
        if(isOpen){
            mFloatingView.openOrCloseView("close");
            isOpen=false;
        }
    }

    public void syncPic(){
        // The sync runs on the shared thread pool, off the caller's thread, so this call returns
        // before the sync finishes.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mFloatingView.syncRemoteFacePictures();
            }
        });
    }

    public boolean isInitialized(){
        return mFloatingView!=null;
    }


}
