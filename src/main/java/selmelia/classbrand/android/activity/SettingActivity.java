/*
 * Shows a device settings screen whose values live in the "class_brand" SharedPreferences. On
 * create, the stored orientation picks a landscape or portrait layout. Each stored value is then
 * loaded into an input, spinner or radio group, and listeners copy later selections into the
 * current* fields. Pressing save checks the inputs and posts the device number, school identifier,
 * factory type and app version code to a server. Only on success is each changed value written
 * back, after which the code sends refresh broadcasts or restarts the app. A ten-minute timer
 * returns to HomeActivity, and key events that do not come from the virtual keyboard are
 * swallowed.
 */
package selmelia.classbrand.android.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android_serialport_api.SerialPortFinder;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.entity.Constants;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.entity.UrlConstants;
import selmelia.classbrand.android.http.BaseHttpTask;
import selmelia.classbrand.android.interfaces.AsyncTaskDataCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskFailCallback;
import selmelia.classbrand.android.interfaces.AsyncTaskSuccessCallback;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.AreaPackageConfig;
import selmelia.classbrand.android.utils.DeviceUtils;
import selmelia.classbrand.android.utils.JsonEntityUtils;
import selmelia.classbrand.android.utils.ToastUtils;

/**
 * @desc 系统设置界面
 *
 */
public class SettingActivity extends BaseActivity
{
    /**
     * Log tag passed to Logger.t for every entry this screen writes.
     */
    private static final String TAG = "setting-page";
    ImageButton returnBtn;

    EditText deviceNo;

    EditText schoolNo;

    Spinner factorySpinner;

    Spinner portSpinner;

    Spinner portSpinner2;

    Spinner ruleSpinner;

    Spinner rateSpinner;

    Spinner otherMirrorSpinner;

    RadioGroup orientationGroup;

    RadioButton landscapeRadioButton;

    RadioButton portraitRadioButton;

    TextView baseInfo;

    TextView verInfo;

    TextView port2Tip;

    LinearLayout returnLayout;

    RelativeLayout contentLayout;

    /**
     * The last* fields hold the values read from preferences when the screen opened. The save
     * success callback compares them with the current* fields to decide which keys to rewrite and
     * which broadcasts to send.
     */
    String lastDeviceNo;

    String lastSchoolNo;

    String lastFactoryType;

    String lastPort;

    String lastPort2;

    /**
     * Spinner position to stored mirror type: position n holds value n, from 0 to 3.
     */
    List<Integer> mirrorTypeList = new ArrayList<Integer>();

    /**
     * Replaced in setPort by the fixed-size list that Arrays.asList returns, so it cannot be added
     * to after that.
     */
    List<String> portsList = new ArrayList<String>();

    List<Integer> ratesList = new ArrayList<Integer>();

    List<Integer> ruleList = new ArrayList<Integer>();

    /**
     * Home-screen activities found by loadApps. The exit button searches them for a launcher to
     * start.
     */
    List<ResolveInfo> apps = new ArrayList<ResolveInfo>();

    int lastRate;

    int lastRule;

    int lastOrientation;

    int lastOtherMirrorType;

    /**
     * The current* selections are filled only by the spinner and radio listeners. A 0 or null
     * means no listener has fired yet, and the save callback then skips that setting.
     */
    int currentOtherMirrorType;

    String currentFactoryType;

    List<String> factoryList = new ArrayList<String>();

    String currentPort;

    String currentPort2;

    int currentRate;

    int currentRule;

    int currentOrientation;

    String currentSchoolNo;

    String currentDeviceNo;

    /**
     * Set in saveInfo just before the request is executed and read in the success callback, so it
     * always holds the version code that was sent.
     */
    String currentVersionCode;

    /**
     * Read from preferences in saveInfo right before the request, so the success callback compares
     * against the card id stored at that moment.
     */
    String lastCardId;

    String lastVersionCode;

    SharedPreferences sp;

    SerialPortFinder mSerialPortFinder;

    Button saveBtn;

    Button exitApp;

    /**
     * Preference key names, resolved from string resources in initKey. That must happen before any
     * set* method reads preferences.
     */
    String cardIdKey;

    String deviceKey;

    String ipKey;

    String schoolKey;

    String portKey;

    String portKey2;

    String rateKey;

    String ruleKey;

    String orientationKey;

    String factoryTypeKey;

    String otherMirrorTypeKey;

    String wpversionKey;

    /**
     * Static, so a new instance of this screen can cancel the return-home timer that an earlier
     * instance posted.
     */
    private static Handler backHandler;

    private static Runnable backRunnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sp = getSharedPreferences("class_brand", Activity.MODE_PRIVATE);
        orientationKey = getResources().getString(R.string.orientationKey);
        // Read before the layout is chosen, because the layout itself depends on it. Any value
        // other than Constants.LANDSCAPE gets the portrait layout.
        lastOrientation = sp.getInt(orientationKey, AreaPackageConfig.getDefaultOrientation());
        // 1 = 横屏, 2 = 竖屏
        if (lastOrientation == Constants.LANDSCAPE)
        {
            setContentView(R.layout.setting_land);
        }
        else
        {
            setContentView(R.layout.setting_port);
        }
        // Order matters: initView must bind the views and initKey must resolve the keys before the
        // set* calls fill the widgets from preferences. Listeners are attached only after that.
        loadApps();
        initView();
        initKey();
        setVerInfo();
        setDevice();
        setSchoolNo();
        setFactoryType();
        setPort();
        setRate();
        setRule();
        setOrientation();
        setOtherMirrorType();
        setWpWersionCode();
        initListener();
        // Cancels any timer still pending from a previous instance before a new one is created, so
        // only one return-home timer is live.
        removeCallBack();
        backHandler = new Handler();
        backRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // 600000 ms is ten minutes. After that the screen opens HomeActivity and finishes.
        backHandler.postDelayed(backRunnable, 600000);
    }

    private void removeCallBack()
    {
        // Any exception from removing the callbacks is only logged, so closing the screen never
        // fails because of the timer.
        try
        {
            if (backHandler != null && backRunnable != null)
            {
                backHandler.removeCallbacks(backRunnable);
            }
        }
        catch (Exception e)
        {
            Logger.t("SettingActivity").i("removeCallBack:" + e.getMessage());
        }
    }

    /**
     * @desc 读取上次保存的客户端版本号
     */
    private void setWpWersionCode()
    {
        // An empty default means a first save always differs from the current version code and
        // stores it.
        lastVersionCode = sp.getString(wpversionKey, "");
    }

    /**
     * @desc 初始化控件
     */
    private void initView()
    {
        // Every id must exist in both setting_land and setting_port, since either layout may be
        // active.
        exitApp = findViewById(R.id.exitApp);
        returnLayout = findViewById(R.id.returnLayout);
        returnBtn = findViewById(R.id.returnBtn);
        baseInfo = findViewById(R.id.baseInfo);
        verInfo = findViewById(R.id.version);
        port2Tip = findViewById(R.id.port2Tip);
        deviceNo = findViewById(R.id.deviceNo);
        schoolNo = findViewById(R.id.schoolNo);
        factorySpinner = findViewById(R.id.factorySpinner);
        portSpinner = findViewById(R.id.portSpinner);
        portSpinner2 = findViewById(R.id.port2Spinner);
        ruleSpinner = findViewById(R.id.ruleSpinner);
        rateSpinner = findViewById(R.id.rateSpinner);
        orientationGroup = findViewById(R.id.orientationGroup);
        landscapeRadioButton = findViewById(R.id.landscape);
        portraitRadioButton = findViewById(R.id.portrait);
        otherMirrorSpinner = findViewById(R.id.otherMirrorSpinner);
        saveBtn = findViewById(R.id.saveBtn);
        contentLayout = findViewById(R.id.content);
    }

    /**
     * @desc 添加监听
     */
    private void initListener()
    {
        //返回监听
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setSoftInputStatus(deviceNo, false);
                setSoftInputStatus(schoolNo, false);
                // Without this, the pending timer would still open HomeActivity after the user has
                // left.
                removeCallBack();
                finish();
            }
        });
        //下拉选择隐藏软键盘
        factorySpinner.setOnTouchListener(hideSoftInputListener);
        otherMirrorSpinner.setOnTouchListener(hideSoftInputListener);
        ruleSpinner.setOnTouchListener(hideSoftInputListener);
        rateSpinner.setOnTouchListener(hideSoftInputListener);
        portSpinner.setOnTouchListener(hideSoftInputListener);
        portSpinner2.setOnTouchListener(hideSoftInputListener);

        //返回
        returnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                removeCallBack();
                finish();
            }
        });

        baseInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the content area if it was hidden and moves focus onto it, which takes
                // focus off the two text inputs.
                if (contentLayout.getVisibility() != View.VISIBLE)
                {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                contentLayout.requestFocusFromTouch();
                contentLayout.requestFocus();

            }
        });

        // 保存
        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //空验证
                String deviceNoStr = deviceNo.getEditableText().toString().trim();
                String schoolNoStr = schoolNo.getEditableText().toString().trim();

                if (Validators.isEmpty(deviceNoStr))
                {
                    ToastUtils.displayTextShort(SettingActivity.this, "请输入设备号");
                    return;
                }

                if (Validators.isEmpty(schoolNoStr))
                {
                    ToastUtils.displayTextShort(SettingActivity.this, "请输入学校标识");
                    return;
                }

                // Spinner position 0 maps to the empty entry in factoryList, so leaving the
                // factory unselected lands here.
                if (Validators.isEmpty(currentFactoryType))
                {
                    ToastUtils.displayTextShort(SettingActivity.this, "请选择班牌厂家");
                    return;
                }

                // Both values come from portsList.get, so picking the same list entry in both
                // spinners gives the same string and the save is refused.
                if (currentRule == Constants.RULE_7 && (currentPort == currentPort2))
                {
                    ToastUtils.displayTextShort(SettingActivity.this, "不能选择2个相同串口号");
                    return;
                }

                // Nothing is written to preferences here; saveInfo stores values only after the
                // server answers with success.
                saveInfo(deviceNoStr, schoolNoStr);
            }
        });
        
        exitApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Disabled at once so a second tap cannot start a second launcher or exit.
            	exitApp.setEnabled(false);
            	String packageName = "";
            	String activityName = "";
            	int index = 0;
            	// Picks a home activity other than this app: the first one found, unless a later
            	// one has a package containing "com.android.launcher". Example: [this app, A,
            	// com.android.launcher3] skips this app, takes A at index 0, then switches to
            	// launcher3. The index counts only entries that were not skipped.
            	for(ResolveInfo resolveInfo:apps)
            	{
            		if("selmelia.classbrand.android".equals(resolveInfo.activityInfo.packageName)) 
            		{
            			continue;
            		}
            		String homePackage = resolveInfo.activityInfo.packageName;
            		if(index == 0)
            		{
            			packageName = resolveInfo.activityInfo.packageName;
            			activityName = resolveInfo.activityInfo.name;
            		}
            		else 
            		{
            			if(homePackage != null && homePackage.contains("com.android.launcher"))
            			{
            				packageName = resolveInfo.activityInfo.packageName;
                			activityName = resolveInfo.activityInfo.name;
            			}
            		}
            		index++;
            	}
            	Log.i("packageName", packageName);
            	// With no other home activity found, nothing is launched, but the timer is still
            	// removed and exitApp still runs.
            	if(packageName != "")
            	{
            		ComponentName appComponent = new ComponentName(packageName, activityName);
            		Intent intent = new Intent();
            		intent.setComponent(appComponent);
            		startActivity(intent);
            	}
            	removeCallBack();
            	exitApp();
            }
        });
    }

    /**
     * Hides the keyboard for both inputs whenever a spinner is touched. Returning false lets the
     * spinner still handle the touch and open its list.
     */
    View.OnTouchListener hideSoftInputListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            Logger.t(TAG).i("event-action:,%s", motionEvent.getAction());
            //隐藏键盘
            setSoftInputStatus(deviceNo, false);
            setSoftInputStatus(schoolNo, false);
            return false;
        }
    };

    /**
     * @desc 初始化Key值
     */
    private void initKey()
    {
        // Each key is read from a string resource, so the names can change without code edits.
        // orientationKey is left out because onCreate resolves it earlier.
        cardIdKey = getResources().getString(R.string.cardId);
        deviceKey = getResources().getString(R.string.deviceKey);
        ipKey = getResources().getString(R.string.ipKey);
        schoolKey = getResources().getString(R.string.schoolKey);
        portKey = getResources().getString(R.string.portKey);
        portKey2 = getResources().getString(R.string.portKey2);
        ruleKey = getResources().getString(R.string.ruleKey);
        rateKey = getResources().getString(R.string.rateKey);
        factoryTypeKey = getResources().getString(R.string.factoryTypeKey);
        wpversionKey = getResources().getString(R.string.wpversionKey);
        otherMirrorTypeKey = getResources().getString(R.string.otherMirrorType);
    }

    /**
     * @desc 设置版本号
     */
    private void setVerInfo()
    {
        // Shows the app version, prefixed with the version label.
        verInfo.setText("版本号V" + DeviceUtils.getAppVersion(this));
    }

    /**
     * @desc 设置设备号
     */
    private void setDevice()
    {
        lastDeviceNo = sp.getString(deviceKey, "");
        deviceNo.setText(lastDeviceNo);
        // Puts the cursor after the stored text; an empty value puts it at 0.
        deviceNo.setSelection(lastDeviceNo.length());
    }

    /**
     * @desc 设置学校标识
     */
    private void setSchoolNo()
    {
        lastSchoolNo = sp.getString(schoolKey, "");
        schoolNo.setText(lastSchoolNo);
        schoolNo.setSelection(lastSchoolNo.length());
    }

    /**
     * @desc 设置班牌厂家
     */
    private void setFactoryType()
    {
        lastFactoryType = sp.getString(factoryTypeKey, "");
        // 预置的厂家类型优先用于下拉框的初始选中项
        String selectedFactoryType = (UrlConstants.factoryType != null && !UrlConstants.factoryType.equals("00")) ?
                UrlConstants.factoryType :
                lastFactoryType;
        // Display labels from the resource array. factoryList holds the matching codes by
        // position, so both must keep the same order and length.
        List<String> factorys = Arrays.asList(getResources().getStringArray(R.array.factorys_value));
        if (Validators.isEmpty(factorys))
        {
            factorys = new ArrayList<String>();
        }
        // Position 0 is the empty code, which the save button rejects as no factory chosen.
        factoryList.add("");
        factoryList.add("1");
        factoryList.add("2");
        factoryList.add("3");
        factoryList.add("4");
        factoryList.add("5");
        factoryList.add("6");
        factoryList.add("7");
        factoryList.add("8");
        factoryList.add("9");
        factoryList.add("10");
        factoryList.add("11");
        factoryList.add("12");
        factoryList.add("99");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, factorys);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        factorySpinner.setAdapter(adapter);
        int index = 0;
        // Example: a selected type of "3" gives index 3. A code that is not in the list leaves
        // index 0, the empty entry.
        if (factoryList.contains(selectedFactoryType))
        {
            index = factoryList.indexOf(selectedFactoryType);
        }
        factorySpinner.setSelection(index);
        factorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The code, not the label, is kept; it is what the request sends and preferences
                // store.
                currentFactoryType = factoryList.get(position);
                Logger.t(TAG).i("factory-position:,%s", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * @desc 设置串口
     */
    private void setPort()
    {
        // Both ports fall back to the area package default when nothing is stored.
        lastPort = sp.getString(portKey, AreaPackageConfig.getDefaultPort());
        lastPort2 = sp.getString(portKey2, AreaPackageConfig.getDefaultPort());
        mSerialPortFinder = new SerialPortFinder();
        // Lists the serial device paths that SerialPortFinder reports; their order sets the
        // spinner positions.
        portsList = Arrays.asList(mSerialPortFinder.getAllDevicesPath());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, portsList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        portSpinner.setAdapter(adapter);
        int index = 0;
        if (portsList.contains(lastPort))
        {
            index = portsList.indexOf(lastPort);
        }
        portSpinner.setSelection(index);
        portSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                currentPort = portsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        // The second spinner shares the first one's adapter, so both always offer the same ports
        // in the same order.
        portSpinner2.setAdapter(adapter);
        int index2 = 0;
        // A stored second port that is not in the list falls back to the first entry.
        if (portsList.contains(lastPort2))
        {
            index2 = portsList.indexOf(lastPort2);
        }
        portSpinner2.setSelection(index2);
        portSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                currentPort2 = portsList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * @desc 设置波特率
     */
    private void setRate()
    {
        // The stored baud rate falls back to the area package default.
        lastRate = sp.getInt(rateKey, AreaPackageConfig.getDefaultBaudrate());
        int[] rates = getResources().getIntArray(R.array.baudrates_value);
        // Boxes each int from the resource array so the list can feed an ArrayAdapter and its
        // indexOf lookup.
        for (int rate : rates)
        {
            ratesList.add(rate);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, ratesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateSpinner.setAdapter(adapter);
        int index = 0;
        // Example: a stored rate missing from the resource array selects position 0, the first
        // rate listed.
        if (ratesList.contains(lastRate))
        {
            index = ratesList.indexOf(lastRate);
        }
        rateSpinner.setSelection(index);
        rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                currentRate = ratesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * @desc 设置规则
     */
    private void setRule()
    {
        // The stored rule falls back to the area package default.
        lastRule = sp.getInt(ruleKey, AreaPackageConfig.getDefaultRule());
        List<String> rules = Arrays.asList(getResources().getStringArray(R.array.rules_value));
        if (Validators.isEmpty(rules))
        {
            rules = new ArrayList<String>();
        }
        // Rule values 1 to 14 sit at positions 0 to 13, matching the labels in rules_value by
        // position.
        ruleList.add(1);
        ruleList.add(2);
        ruleList.add(3);
        ruleList.add(4);
        ruleList.add(5);
        ruleList.add(6);
        ruleList.add(7);
        ruleList.add(8);
        ruleList.add(9);
        ruleList.add(10);
        ruleList.add(11);
        ruleList.add(12);
        ruleList.add(13);
        ruleList.add(14);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rules);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ruleSpinner.setAdapter(adapter);
        int index = 0;
        if (ruleList.contains(lastRule))
        {
            index = ruleList.indexOf(lastRule);
        }
        ruleSpinner.setSelection(index);
        ruleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                currentRule = ruleList.get(position);
                Logger.t(TAG).i("rule-position:,%s", position);
                // 规则7需要第二个串口
                if (position == 6)
                {
                    port2Tip.setVisibility(View.VISIBLE);
                    portSpinner2.setVisibility(View.VISIBLE);
                }
                else
                {
                    port2Tip.setVisibility(View.GONE);
                    portSpinner2.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * @desc 设置横竖屏布局
     */
    private void setOrientation()
    {
        // The listener is registered before the initial check below, so that check already sets
        // currentOrientation.
        orientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
            {
                if (checkedId == landscapeRadioButton.getId())
                {
                    currentOrientation = Constants.LANDSCAPE;
                }
                else if (checkedId == portraitRadioButton.getId())
                {
                    currentOrientation = Constants.PORTRAIT;
                }
            }
        });
        // Any stored value other than Constants.LANDSCAPE checks the portrait button.
        if (lastOrientation == Constants.LANDSCAPE)
        {
            orientationGroup.check(landscapeRadioButton.getId());
        }
        else
        {
            orientationGroup.check(portraitRadioButton.getId());
        }
    }

    /**
     * @desc 设置其他镜像类型
     */
    private void setOtherMirrorType()
    {
        // A missing value defaults to mirror type 0.
        lastOtherMirrorType = sp.getInt(otherMirrorTypeKey, 0);
        List<String> mirrors = Arrays.asList(getResources().getStringArray(R.array.mirror_type_value));
        if (Validators.isEmpty(mirrors))
        {
            mirrors = new ArrayList<String>();
        }
        // Positions 0 to 3 store values 0 to 3, matching the labels in mirror_type_value by
        // position.
        mirrorTypeList.add(0);
        mirrorTypeList.add(1);
        mirrorTypeList.add(2);
        mirrorTypeList.add(3);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mirrors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        otherMirrorSpinner.setAdapter(adapter);
        int index = 0;
        if (mirrorTypeList.contains(lastOtherMirrorType))
        {
            index = mirrorTypeList.indexOf(lastOtherMirrorType);
        }
        otherMirrorSpinner.setSelection(index);
        otherMirrorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                currentOtherMirrorType = mirrorTypeList.get(position);
                Logger.t(TAG).i("otherMirrorType-position:,%s", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * @param deviceNo 设备号
     * @param schoolNo 学校标识
     * @desc 网络验证保存
     */
    private void saveInfo(final String deviceNo, final String schoolNo)
    {
        // Disabled for the whole request. Both the success and the fail callbacks re-enable it.
        saveBtn.setEnabled(false);
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                Logger.t(TAG).i("saveInfo:result:,%s", result.getObject().toString());
                // The object comes from the data callback below, which extracts the card id from
                // the response JSON.
                String newCardId = result.getObject().toString();
                saveBtn.setEnabled(true);
                setSoftInputStatus(SettingActivity.this.deviceNo, false);
                setSoftInputStatus(SettingActivity.this.schoolNo, false);
                ToastUtils.displayTextShort(SettingActivity.this, "保存成功");
                currentDeviceNo = deviceNo;
                currentSchoolNo = schoolNo;
                SharedPreferences.Editor editor = sp.edit();
                //版本号改变
                if (!currentVersionCode.equals(lastVersionCode))
                {
                    editor.putString(wpversionKey, currentVersionCode);
                }
                boolean changed = false;
                //设备号改变
                boolean editDevice = false;
                //学校标识改变
                boolean editSchool = false;
                //厂家改变
                boolean editType = false;
                //串口改变
                boolean editPort = false;
                //规则改变
                boolean editRule = false;
                //横竖屏改变
                boolean editOrientation = false;
                //其他镜像改变
                boolean editOtherMirror = false;
                // Each change both sets a flag and queues the new value. Unchanged settings are
                // neither rewritten nor broadcast.
                if (!currentDeviceNo.equals(lastDeviceNo))
                {
                    changed = true;
                    editDevice = true;
                    editor.putString(deviceKey, currentDeviceNo);
                }
                if (!currentSchoolNo.equals(lastSchoolNo))
                {
                    changed = true;
                    editSchool = true;
                    editor.putString(schoolKey, currentSchoolNo);
                }
                if (!currentFactoryType.equals(lastFactoryType))
                {
                    changed = true;
                    editType = true;
                    editor.putString(factoryTypeKey, currentFactoryType);
                }

                // The card id returned by the server is stored whenever it differs from the one
                // stored before this request. A changed id alone is enough to set changed.
                if (!newCardId.equals(lastCardId))
                {
                    changed = true;
                    editor.putString(cardIdKey, newCardId);
                }

                // A null port means the spinner listener never fired, so the stored value is kept.
                if (currentPort != null && !currentPort.equals(lastPort))
                {
                    changed = true;
                    editPort = true;
                    editor.putString(portKey, currentPort);
                }

                if (currentPort2 != null && !currentPort2.equals(lastPort2))
                {
                    changed = true;
                    editPort = true;
                    editor.putString(portKey2, currentPort2);
                }
                // A rate change sets editPort, because port refreshes below are driven by
                // editPort.
                if (currentRate != 0 && currentRate != lastRate)
                {
                    changed = true;
                    editPort = true;
                    editor.putInt(rateKey, currentRate);
                }
                // 0 means no rule was selected, so the stored rule is kept.
                if (currentRule != 0 && currentRule != lastRule)
                {
                    changed = true;
                    editRule = true;
                    editor.putInt(ruleKey, currentRule);
                }
                // Switching into or out of rule 7 counts as a port change, since the second port
                // starts or stops being used. Example: lastRule 7 and currentRule 3 set both
                // editRule and editPort.
                if ((currentRule == Constants.RULE_7 && lastRule != Constants.RULE_7) || (currentRule != Constants.RULE_7 && lastRule == Constants.RULE_7))
                {
                    changed = true;
                    editPort = true;
                }
                if (currentOrientation != 0 && currentOrientation != lastOrientation)
                {
                    changed = true;
                    editOrientation = true;
                    editor.putInt(orientationKey, currentOrientation);
                }
                // Unlike the other checks, this one does not set changed.
                if (currentOtherMirrorType != lastOtherMirrorType)
                {
                    editOtherMirror = true;
                    editor.putInt(otherMirrorTypeKey, currentOtherMirrorType);
                }
                Logger.t(TAG).i("currentDeviceNo:,%s", currentDeviceNo);
                Logger.t(TAG).i("currentSchoolNo:,%s", currentSchoolNo);
                Logger.t(TAG).i("currentPort:,%s", currentPort);
                Logger.t(TAG).i("currentPort2:,%s", currentPort2);
                Logger.t(TAG).i("currentRule:,%s", currentRule);
                Logger.t(TAG).i("currentOrientation:,%s", currentOrientation);
                Logger.t(TAG).i("currentOtherMirrorType:,%s", currentOtherMirrorType);
                // Queues the write asynchronously; the values are in memory for the rest of this
                // callback.
                editor.apply();
                removeCallBack();
                // A mirror type change wins over every other change. The app restarts from
                // WelcomeActivity, so none of the broadcasts below are sent. This branch does not
                // depend on changed.
                if (editOtherMirror)
                {
                    reBoot();
                }
                else if (changed)
                {

                    if (editType)
                    {
                        sendBroadcast(new Intent("action.time.open.close"));
                    }
                    // A new device number or school identifier clears the stored "productKey",
                    // then applies again.
                    if (editDevice || editSchool)
                    {
                        sendBroadcast(new Intent("action.refresh_webiew"));
                        editor.putString("productKey", "");
                        editor.apply();
                    }

                    // When the factory changed, the port refresh is sent only for factories 7, 9,
                    // 11 and 12. When it did not change, a port change sends it for every factory
                    // except 7 and 12.
                    if (editType)
                    {
                        if (currentFactoryType.equals(Constants.ECC_USE_FACTORY_7) || currentFactoryType.equals(Constants.ECC_USE_FACTORY_9) || currentFactoryType.equals(Constants.ECC_USE_FACTORY_11) || currentFactoryType.equals(Constants.ECC_USE_FACTORY_12))
                        {
                            sendBroadcast(new Intent("action.refresh_port"));
                        }
                    }
                    else
                    {
                        if (editPort && !currentFactoryType.equals(Constants.ECC_USE_FACTORY_7) && !currentFactoryType.equals(Constants.ECC_USE_FACTORY_12))
                        {
                            sendBroadcast(new Intent("action.refresh_port"));
                        }
                    }

                    // The new rule travels with the broadcast as the int extra "rule".
                    if (editRule)
                    {
                        Intent broadcastIntent = new Intent("action.refresh_rule");
                        broadcastIntent.putExtra("rule", currentRule);
                        sendBroadcast(broadcastIntent);
                    }

                    if (editOrientation)
                    {
                        sendBroadcast(new Intent("action.refresh_webiew"));
                    }
                    // Sent on both paths that end without a restart, whether or not anything
                    // changed.
                    sendBroadcast(new Intent("action.face.init.matched"));
                    // Closes the screen one second after the broadcasts.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            finish();
                        }
                    }, 1000);
                }
                else
                {
                    sendBroadcast(new Intent("action.face.init.matched"));
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            finish();
                        }
                    }, 1000);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                // Re-enables saving so the user can retry. A message is shown only if the failed
                // result has one.
                saveBtn.setEnabled(true);
                if (!Validators.isEmpty(result.getMessage()))
                {
                    ToastUtils.displayTextShort(SettingActivity.this, result.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                // Its return value becomes result.getObject() in the success callback, which is
                // then stored as the card id.
                return JsonEntityUtils.getCardId(jsonObject);
            }
        });
        String url = "https://classbrand.example/eccShow/eclasscard/saveParam";
        Logger.t(TAG).i("saveInfo:%s", url);
        // Params are built from the request URL; the form fields follow in a separate map.
        Params params = new Params(url);
        Map<String, String> objectMap = new HashMap<String, String>();
        objectMap.put("deviceNumber", deviceNo);
        objectMap.put("unitIdentify", schoolNo);
        objectMap.put("factoryType", currentFactoryType);
        // The version code is converted to a string here and kept in currentVersionCode for the
        // success callback.
        int versionCode = DeviceUtils.getAppVersionCode(this);
        currentVersionCode = versionCode + "";
        lastCardId = sp.getString(cardIdKey, "");
        objectMap.put("wpversion", currentVersionCode);
        // The first Params carries the URL and the second the form fields; the request runs
        // asynchronously.
        task.execute(params, new Params(objectMap));
    }

    /**
     * 设置是否显示键盘
     *
     * @param show 是否显示键盘
     */
    protected void setSoftInputStatus(EditText et, boolean show)
    {
        // With show true, the keyboard opens for the given input; with false, it is hidden using
        // that input's window token.
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
        {
            inputManager.showSoftInput(et, 0);
        }
        else
        {
            // The keyboard stays up if the user opened it explicitly.
            inputManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @desc 获取桌面启动器列表
     */
    private void loadApps()
    {
        // A MAIN intent with the HOME category matches every home-screen activity installed, which
        // may include this app.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The query result replaces the initial empty list.
        apps = getPackageManager().queryIntentActivities(intent, 0);
        if (apps != null)
        {
            for (ResolveInfo info : apps)
            {
                Log.i("apps", info.toString());
            }
        }
    }

    /**
     * @desc 只分发设备号为-1的按键事件，其余按键事件直接拦截
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true marks every other event as handled, so keys from physical devices never
        // reach the views.
        if (event.getDeviceId() == KeyCharacterMap.VIRTUAL_KEYBOARD)
        {
            // Events from the virtual keyboard device follow normal dispatch, so soft-keyboard
            // typing reaches the inputs.
            return super.dispatchKeyEvent(event);
        }
        else
        {
            return true;
        }
    }

    /**
     * @desc 重启app
     */
    public void reBoot()
    {
        // Waits one second before the restart.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                Intent i = new Intent(SettingActivity.this, WelcomeActivity.class);
                // NEW_TASK together with CLEAR_TASK starts WelcomeActivity as the root of a fresh
                // task and removes the existing activities, this screen included.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }, 1000);
    }

}
