package selmelia.classbrand.android.activity;
import android.content.Intent;
import android.lamy.system.Magicbox;
import android.os.Handler;

import cn.fenvinor.toolkit.FenvinorTech;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKTimeTable;
import com.renvivex.sdk.model.SDKWeekDay;
import com.ys.rkapi.MyManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.OpenClassTimeUtilts;

public class HomeActivity extends SerialPortActivity {

	private static final String TAG;

	public static boolean isSetOpenCloseTime = false;
	private static Runnable dhOpenRunnable;

	private static Handler dhCloseHandler;
	private static Runnable dhCloseRunnable;

	private static Runnable dhLinkCloseRunnable;
	private static Handler dhLinkCloseHandler;

	/**
	 * 按星期设置开关机时间
	 * 
	 * @param map
	 */
	private synchronized void hhApido_week(Map<String, OpenCloseModel> map) {
		Intent intent = new Intent("com.xh.action.POWERONOFF_REPEAT_TIMER");
		intent.putExtra("cmd", "setTime");
		List<String[]> list = hhWeekName();
		// The times come from one entry only, and every weekday present in the map gets that same
		// on/off pair.
		if (!map.isEmpty()) {
			List<String> weekList = new ArrayList<String>(map.keySet());
			OpenCloseModel mode = map.get(weekList.get(0));
			String o = OpenClassTimeUtilts.makeHourMinute(mode.getOpenTime()
					.getHour(), mode.getOpenTime().getMinus());
			String c = OpenClassTimeUtilts.makeHourMinute(mode.getCloseTime()
					.getHour(), mode.getCloseTime().getMinus());
			Logger.t(TAG).i("hh：open: %s ;close: %s ", o, c);
			for (String[] str : list) {
				// str[1] is compared with the map keys, and str[0] is the extra name that is sent.
				if (weekList.contains(str[1])) {
					Logger.t(TAG).i("%s,open: %s ;close: %s ", str[0], o, c);
					intent.putExtra(str[0], o + ";ON;" + c);
				} else {
					// Days absent from the map are sent as off, so earlier settings for them are
					// cleared.
					intent.putExtra(str[0], "-1:-1;OFF;-1:-1");
				}
			}
		} else {
			for (String[] str : list) {
				intent.putExtra(str[0], "-1:-1;OFF;-1:-1");
			}
		}
		sendBroadcast(intent);
		sendMessageLog(map, "HH", true);
	}

	private synchronized void hhApido(Map<String, OpenCloseModel> map) {
		if (!map.isEmpty()) {
			Calendar[] findCloseOpenDate = OpenClassTimeUtilts
					.findCloseOpenDate(map);
			if (findCloseOpenDate[0x00] == null
					|| findCloseOpenDate[0x01] == null) {
				// With no usable close/open pair, an empty schedule is reported and the device
				// timers are left as they are.
				sendMessageLog(new HashMap<String, OpenCloseModel>(), "HH",
						true);
				return;
			}
			Calendar close = findCloseOpenDate[0x00];
			Calendar open = findCloseOpenDate[0x01];
			long clMin = close.getTimeInMillis();
			long opMin = open.getTimeInMillis();
			Calendar n = Calendar.getInstance();
			long now = n.getTimeInMillis();
			// Integer minutes truncate toward zero, so a close time less than a minute away gives
			// 0 and counts as too near. For example, 119000 ms gives 1.
			int between = (int) ((clMin - now) / (60 * 1000));
			// Nothing is broadcast now; the schedule is fetched again after three minutes instead.
			if (between <= 0) {
				Logger.t(TAG).i(
						"hh关机时间太接近，重新获取：close: %s ;now: %s ", clMin, now);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getOpenAndCloseInfo("HH");
					}
				}, 3 * 60 * 1000);
				return;
			}
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. The array order is year,
			// month, day, hour, minute.
			int[] closeDate = new int[] { close.get(Calendar.YEAR),
					close.get(Calendar.MONTH) + 0x01,
					close.get(Calendar.DATE), close.get(Calendar.HOUR_OF_DAY),
					close.get(Calendar.MINUTE) };
			int bb = (int) ((opMin - close.getTimeInMillis()) / (60 * 1000));
			if (bb <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
				close.add(Calendar.MINUTE, 0x05);
				// open now refers to the same Calendar as close, so it becomes the close time plus
				// five minutes. closeDate was read before the add and keeps the unshifted close.
				// For example, close 18:00 with open 17:50 sends timeon 18:05.
				open = close;
			}
			int[] openDate = new int[] { open.get(Calendar.YEAR),
					open.get(Calendar.MONTH) + 0x01, open.get(Calendar.DATE),
					open.get(Calendar.HOUR_OF_DAY), open.get(Calendar.MINUTE) };
			Intent intent = new Intent("android.intent.action.setpoweronoff");
			intent.putExtra("timeon", openDate);
			intent.putExtra("timeoff", closeDate);
			intent.putExtra("enable", true);
			sendBroadcast(intent);
			Logger.t(TAG).i("hh关机时间：%s，开机时间：%s", arrToString(closeDate),
					arrToString(openDate));
		} else {
			Intent intent = new Intent("android.intent.action.setpoweronoff");
			intent.putExtra("enable", false);
			sendBroadcast(intent);
			Logger.t(TAG).i("hh取消");
		}
		sendMessageLog(map, "HH", true);
	}

	/**
	 * Each entry is {extra name, day key}, and the list runs from MON to SUN.
	 */
	private List<String[]> hhWeekName() {
		List<String[]> rs = new ArrayList<String[]>();
		rs.add(new String[] { "monTime", "MON" });
		rs.add(new String[] { "tueTime", "TUES" });
		rs.add(new String[] { "wedTime", "WED" });
		rs.add(new String[] { "thurTime", "THUR" });
		rs.add(new String[] { "firTime", "FRI" });
		rs.add(new String[] { "staTime", "SAT" });
		rs.add(new String[] { "sunTime", "SUN" });
		return rs;
	}

	private synchronized void zhApido(Map<String, OpenCloseModel> map) {
		MyManager myManager = MyManager.getInstance(HomeActivity.this);
		if (!map.isEmpty()) {
			Calendar[] findCloseOpenDate = OpenClassTimeUtilts
					.findCloseOpenDate(map);
			if (findCloseOpenDate[0x00] == null
					|| findCloseOpenDate[0x01] == null) {
				sendMessageLog(new HashMap<String, OpenCloseModel>(), "ZH",
						true);
				return;
			}
			// The old schedule is cleared before setting, so only the new pair remains on the
			// device.
			myManager.clearPowerOnOffTime();
			Calendar close = findCloseOpenDate[0x00];
			Calendar open = findCloseOpenDate[0x01];
			long clMin = close.getTimeInMillis();
			long opMin = open.getTimeInMillis();
			Calendar n = Calendar.getInstance();
			int a = (int) ((clMin - n.getTimeInMillis()) / (60 * 1000));
			if (a <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
				// A close time that has already passed is moved to three minutes from now.
				n.add(Calendar.MINUTE, 3);
				close = n;
			}
			int[] closeDate = new int[] { close.get(Calendar.YEAR),
					close.get(Calendar.MONTH) + 0x01,
					close.get(Calendar.DATE), close.get(Calendar.HOUR_OF_DAY),
					close.get(Calendar.MINUTE) };
			int bb = (int) ((opMin - close.getTimeInMillis()) / (60 * 1000));
			if (bb <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
				close.add(Calendar.MINUTE, 0x05);
				// As in hhApido, closeDate was taken before this add, so only the open time moves
				// five minutes past the close.
				open = close;
			}
			int[] openDate = new int[] { open.get(Calendar.YEAR),
					open.get(Calendar.MONTH) + 0x01, open.get(Calendar.DATE),
					open.get(Calendar.HOUR_OF_DAY), open.get(Calendar.MINUTE) };
			myManager.setPowerOnOff(openDate, closeDate);
			Logger.t(TAG).i("zh关机时间：%s，开机时间：%s", arrToString(closeDate),
					arrToString(openDate));
		} else {
			myManager.clearPowerOnOffTime();
		}
		sendMessageLog(map, "ZH", true);
	}

	/**
	 * The output ends with a trailing comma; for example, {1,2} gives "1,2,".
	 */
	private String arrToString(int[] date) {
		StringBuffer sb = new StringBuffer("");
		int l = date.length;
		for (int i = 0; i < l; i++) {
			sb.append(date[i] + ",");
		}
		return sb.toString();
	}

	private synchronized void abdApido(Map<String, OpenCloseModel> map) {
		Logger.t(TAG).i("apk不支持abd:");
	}

	/**
	 * 只能设置定时开机，关机由定时器执行
	 * @param map
	 */
	private void onlyShutApido(final Map<String, OpenCloseModel> map,
			final String type) {
		// A null or empty map cancels timed power-on and the pending shutdown.
		if (map == null || map.isEmpty()) {
			//不设置关机时间
			removeDHCloseCallBack();
			boolean dhIsUpGrade = false;
			if ("DH".equals(type)) {
				dhIsUpGrade = Magicbox.disableTimmingPoweron();
			} else if ("DG".equals(type)) {
				dhIsUpGrade = new FenvinorTech(this).alarmPowerOn(0);
			}
			if (dhIsUpGrade) {
				isSetOpenCloseTime = true;
				Logger.t(TAG).i(type + "取消定时开机成功");
				sendMessageLog(new HashMap<String, OpenCloseModel>(), type, true);
				sendMessageLog(map, type, true);
			} else {
				Logger.t(TAG).i(type + "关闭定时开机失败");
				isSetOpenCloseTime = false;
				sendMessageLog(new HashMap<String, OpenCloseModel>(), type, false);
			}
			return;
		}
		Calendar[] findCloseOpenDate = OpenClassTimeUtilts
				.findCloseOpenDate(map);
		if (findCloseOpenDate[0x00] == null || findCloseOpenDate[0x01] == null) {
			sendMessageLog(new HashMap<String, OpenCloseModel>(), type, true);
			return;
		}
		Calendar close = findCloseOpenDate[0x00];
		Calendar open = findCloseOpenDate[0x01];
		long clMin = close.getTimeInMillis();
		long opMin = open.getTimeInMillis();
		Calendar n = Calendar.getInstance();
		int a = (int) ((clMin - n.getTimeInMillis()) / (60 * 1000));
		if (a <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
			n.add(Calendar.MINUTE, 3);
			// clMin follows the moved close so that the countdown below matches the new time three
			// minutes ahead.
			clMin = n.getTimeInMillis();
			close = n;
		}
		int bb = (int) ((opMin - close.getTimeInMillis()) / (60 * 1000));
		if (bb <= 0) {// 此处未判断开关机时间 开机间隔 有可能误差
			close.add(Calendar.MINUTE, 0x05);
			// close is shifted here, but clMin was read earlier, so the shutdown countdown still
			// uses the unshifted close time.
			open = close;
		}
		long millTime = Calendar.getInstance().getTimeInMillis();
		// Despite the name, this value is in milliseconds, as postDelayed expects.
		long countdownSec = clMin - millTime;//关机的相对时间
		if (countdownSec < 0) {//关机时间已过，一分钟后关机
			countdownSec = 60 * 1000;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String downOpenTime = sdf.format(open.getTime());//下次开机时间
		boolean setOK = false;
		if ("DH".equals(type)) {//设置定时开机时间
			setOK = Magicbox.enableTimmingPoweron(downOpenTime);
			Logger.t(TAG).i(type + "下一个开机时间：" + downOpenTime);
		} else if ("DG".equals(type)) {
			long osPowerOnSubDay = open.getTimeInMillis() - millTime;
			long osPowerOnSubDaySize = osPowerOnSubDay / 1000;
			// Fewer than 60 seconds until power-on becomes 70. For example, 45 s becomes 70, while
			// 300 s stays 300.
			osPowerOnSubDaySize = osPowerOnSubDaySize < 60 ? 60 + 10 : osPowerOnSubDaySize;//小于60秒的设为70秒
			setOK = new FenvinorTech(this).alarmPowerOn((int) osPowerOnSubDaySize);
			Logger.t(TAG).i(type + "距离现在：" + osPowerOnSubDaySize + "秒进行开机");
		}
		if (setOK) {
			// Any earlier pending shutdown is cancelled first, so only one shutdown runnable is
			// ever posted.
			removeDHCloseCallBack();
			dhCloseHandler = new Handler();
			dhCloseRunnable = new Runnable() {

				@Override
				public void run() {
					Logger.t(TAG).i(type + "关机");
					if ("DH".equals(type)) {
						Magicbox.shutdown(false);
					} else if ("DG".equals(type)) {
						new FenvinorTech(HomeActivity.this).shutdown();
					}
				}

			};
			dhCloseHandler.postDelayed(dhCloseRunnable, countdownSec);
			isSetOpenCloseTime = true;
			Logger.t(TAG).i(type + "距离关机时间：" + countdownSec + "毫秒");
			sendMessageLog(map, type, true);
		} else {
			isSetOpenCloseTime = false;
			removeDHCloseCallBack();
			Logger.t(TAG).i(type + "下次开机时间：" + downOpenTime + ",设置失败");
			sendMessageLog(new HashMap<String, OpenCloseModel>(), type, false);
		}
	}

	private void dhApido(Map<String, OpenCloseModel> map) {
		onlyShutApido(map, "DH");
	}

	private void dgApido(Map<String, OpenCloseModel> map) {
		onlyShutApido(map, "DG");
	}

	/**
	 * The fields are cleared even when nothing was pending, so a later call starts with no
	 * scheduled runnable.
	 */
	private void removeDHCloseCallBack() {
		try {
			if (dhCloseHandler != null && dhCloseRunnable != null) {
				Logger.t(TAG).i("removeDHCloseCallBack:true");
				if(dhCloseRunnable != null)
					dhCloseHandler.removeCallbacks(dhCloseRunnable);
				if(dhOpenRunnable != null)
					dhCloseHandler.removeCallbacks(dhOpenRunnable);
			}
			dhCloseHandler = null;
			dhCloseRunnable = null;
			dhOpenRunnable = null;
		} catch (Exception e) {
			Logger.t(TAG).i("removeDHCloseCallBack:" + e.getMessage());
		}
	}

	private void removeDHLinkCloseCallBack() {
		try {
			if (dhLinkCloseHandler != null && dhLinkCloseRunnable != null) {
				dhLinkCloseHandler.removeCallbacks(dhLinkCloseRunnable);
			}
		} catch (Exception e) {
			Logger.t(TAG).i("removeDHLinkCloseCallBack:" + e.getMessage());
		}
	}

	/**
	 * 通过SDK设置每周开关机任务
	 * 
	 * @param listM
	 */
	private synchronized void xwApido(List<OpenCloseModel> listM) {
		int[] idArray = SDKSystemHelper.I.getAddedPowerControlTaskIDs();
		//取消所有任务
		if (listM == null || listM.size() == 0) {
			// An empty list removes every task already on the device.
			if (idArray != null && idArray.length > 0x00) {
				for (int i = 0; i < idArray.length; i++) {
					boolean has = SDKSystemHelper.I
							.removePowerControlTask(idArray[i]);
					Logger.t(TAG).d("xwapi,移除!" + (has ? "成功：" : "失败：") + i);
				}
			}
			sendMessageLog(new HashMap<String, OpenCloseModel>(), "XW", true);
			return;
		}
		Set<String> repeatingDaysSet = new HashSet<String>();
		// 转换model
		List<OpenCloseModel> listModelXW = OpenClassTimeUtilts
				.findXwOpenCloseTime(listM, repeatingDaysSet);
		List<SDKPowerControlTask> newListCase = new ArrayList<SDKPowerControlTask>();
		int max = SDKSystemHelper.I.getMaxSupportedPowerControlTaskNumber();
		List<OpenCloseModel> listModelXWCaseNumber = null;

		// The device accepts at most max tasks, so extra models are dropped in list order.
		if (listModelXW.size() > max) {
			listModelXWCaseNumber = listModelXW.subList(0, max);
		} else {// 全部设置
			listModelXWCaseNumber = listModelXW;
		}
		//记录备注
		StringBuffer remark = new StringBuffer("");
		for (OpenCloseModel model : listModelXWCaseNumber) {
			// The same repeatingDaysSet is passed for every model, so every task gets the same
			// weekdays and only the times differ.
			SDKPowerControlTask task = modelToTaskManage(model, repeatingDaysSet);
			if (task != null) {
				newListCase.add(task);
				Iterator<String> iterator = repeatingDaysSet.iterator();
				while (iterator.hasNext()) {
					remark.append(iterator.next() + "-"
							+ model.getOpenTime().getHour() + ":"
							+ model.getOpenTime().getMinus() + "-"
							+ model.getCloseTime().getHour() + ":"
							+ model.getCloseTime().getMinus() + ";");
				}
			}
		}
		// 移除或者替换
		if (idArray != null && idArray.length > 0x00) {
			for (int i = 0; i < idArray.length; i++) {
				SDKPowerControlTask addTask = SDKSystemHelper.I
						.getPowerControlTask(idArray[i]);
				if (addTask != null) {
					SDKPowerControlTask newRemoveTask = null;
					// Each existing task is compared with the new tasks in order, and the first
					// new task that agrees on days or on times decides. If both agree, the task is
					// kept. If only one agrees, that ID is rewritten with the new task. If none
					// agrees, the ID is removed.
					boolean isSame = true;
					Iterator<SDKPowerControlTask> iterator = newListCase
							.iterator();
					while (iterator.hasNext()) {
						SDKPowerControlTask newTask = iterator.next();
						boolean equalsHM = sameCodeEqualsHourAndMinute(addTask,
								newTask);
						boolean equalsC = sameEqualsCode(addTask, newTask);
						if (equalsHM && equalsC) {
							// 完全相同，不用更新
							isSame = true;
							newRemoveTask = newTask;
							Logger.t(TAG).d(
									"xwapi-id-update," + i
											+ ",时间相同，不用更新:"
											+ newTask.powerOnTimeTable.toString()
											+ newTask.powerOffTimeTable
													.toString());
							break;
						} else if (equalsHM || equalsC) {
							// 有一个相同
							isSame = false;
							newRemoveTask = newTask;
							Logger.t(TAG).d(
									"xwapi-id-update," + i
											+ ",时间不一样,星期一致："
											+ newTask.powerOnTimeTable.toString()
											+ newTask.powerOffTimeTable
													.toString());
							break;
						}
					}
					if (newRemoveTask != null) {
						if (!isSame) {// 有一个相同
							// 替换
							boolean isOK = SDKSystemHelper.I
									.updatePowerControlTask(idArray[i],
											newRemoveTask);
							Logger.t(TAG).d(
									"xwapi-id-update," + (isOK ? "成功：" : "失败：")
											+ i);
						}
						// 新的不添加
						newListCase.remove(newRemoveTask);
						newRemoveTask = null;
					} else {// 移除
						SDKSystemHelper.I.removePowerControlTask(idArray[i]);
						Logger.t(TAG).d("xwapi-原来开关机时间");
					}
				} else {// 其他移除
					SDKSystemHelper.I.removePowerControlTask(idArray[i]);
					Logger.t(TAG).d("xwapi-删除的系统任务:其他");
				}
			}
		}
		// 如果有剩余 ，则为新增
		if (newListCase.size() > 0x00) {
			for (SDKPowerControlTask task : newListCase) {
				int addPowerControlTask = SDKSystemHelper.I
						.addPowerControlTask(task);
				Logger.t(TAG).d(
						"xwapi-id-add:" + addPowerControlTask + ","
								+ task.powerOnTimeTable.toString() + ","
								+ task.powerOffTimeTable.toString());
			}
		}
		sendRemark("XW", remark.toString());
	}

	private SDKPowerControlTask modelToTaskManage(OpenCloseModel model,
			Set<String> repeatingDaysSet) {
		// 按重复的星期设置
		List<SDKWeekDay> weekDays = new ArrayList<>();
		// Days are matched by enum constant name, so the strings in the set must equal SDKWeekDay
		// names exactly.
		for (SDKWeekDay curr : SDKWeekDay.values()) {
			if (repeatingDaysSet.contains(curr.name())) {
				weekDays.add(curr);
			}
		}
		// A model with no matching day yields no task and is skipped by the caller.
		if (weekDays.size() > 0x00) {
			return new SDKPowerControlTask(SDKTimeTable.newInstance(model
					.getOpenTime().getHour(), model.getOpenTime().getMinus(),
					weekDays), SDKTimeTable.newInstance(model.getCloseTime()
					.getHour(), model.getCloseTime().getMinus(), weekDays));
		}
		return null;
	}

	private boolean sameEqualsCode(SDKPowerControlTask grt,
			SDKPowerControlTask st) {
		List<SDKWeekDay> grtW = grt.powerOnTimeTable.repeatingDays;
		List<SDKWeekDay> stW = st.powerOnTimeTable.repeatingDays;
		// Empty day lists never count as equal. Only the power-on days are compared, and they are
		// compared as a set.
		if (grtW.size() == 0x00 || stW.size() == 0x00) {
			return false;
		}
		if (grt.powerOnTimeTable.repeatingDays.size() != st.powerOnTimeTable.repeatingDays
				.size()) {
			return false;
		}
		for (SDKWeekDay curr : SDKWeekDay.values()) {
			if ((grt.powerOnTimeTable.repeatingDays.contains(curr) && st.powerOnTimeTable.repeatingDays
					.contains(curr))
					|| (!grt.powerOnTimeTable.repeatingDays.contains(curr) && !st.powerOnTimeTable.repeatingDays
							.contains(curr))) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

}
