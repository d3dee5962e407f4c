package selmelia.classbrand.android.activity;

import android.content.Intent;
import android.database.SQLException;
import android.os.Handler;
import com.hikvision.dmb.time.InfoTimeApi;
import com.ys.rkapi.MyManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import selmelia.classbrand.android.entity.OpenCloseModel;
import selmelia.classbrand.android.gpxtime.TimingTest;
import selmelia.classbrand.android.gpxtime.Weekmiss;
import selmelia.classbrand.android.gpxtime.WeekmissDao;
import selmelia.classbrand.android.logger.Logger;
import selmelia.classbrand.android.utils.OpenClassTimeUtilts;
import selmelia.classbrand.android.utils.ToastUtils;

public class HomeActivity extends SerialPortActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();

	public static boolean isSetOpenCloseTime = false;

	/**
	 *	GPX定时开关机api
	 */
	private WeekmissDao weekmissDao;
	private TimingTest timingTest;
	/**
	 * Applies the GPX schedule only once per run: while isSetOpenCloseTime is true, this and the
	 * other vendor methods return without doing anything. Null or empty maps are ignored.
	 */
	private synchronized void gpxApido(Map<String, OpenCloseModel> modelMap) {
		if (modelMap != null && !modelMap.isEmpty() && !isSetOpenCloseTime) {
			List<OpenCloseModel> modelList = new LinkedList<OpenCloseModel>(modelMap.values());
			int size = modelList.size();
			// 按星期排序
			Collections.sort(modelList, new Comparator<OpenCloseModel>() {
				@Override
				public int compare(OpenCloseModel arg0, OpenCloseModel arg1) {
					return arg1.getDayOfWeek() - arg0.getDayOfWeek();
				}
			});

			// 设置定时开关机
			// 清空数据信息
			weekmissDao.Deletetall();

			Logger.t(TAG).d("进入gpxapi,增加定时计划：");

			Map<String, OpenCloseModel> successModelMap = new LinkedHashMap<String, OpenCloseModel>();
			// Iterates the original map, not the sorted list. A failed insert is logged and
			// skipped, and the loop goes on with the next day.
			for (String key : modelMap.keySet()) {
				OpenCloseModel model = modelMap.get(key);
				Weekmiss weekmiss = new Weekmiss();
				int dayOfWeek = model.getDayOfWeek();
				// Converts Calendar numbering (1 is Sunday) to 1 to 7 for Monday to Sunday. For
				// example, Sunday 1 becomes 7 and Monday 2 becomes 1.
				weekmiss.setWeek("" + (dayOfWeek == 1 ? 7 : dayOfWeek - 1)); // 1-7：星期一至星期日
				weekmiss.setOntime(model.getOpenTime().getHour() + ":" + model.getOpenTime().getMinus());
				weekmiss.setOfftime(model.getCloseTime().getHour() + ":" + model.getCloseTime().getMinus());
				try {
					weekmissDao.Inserweek(weekmiss);
					successModelMap.put(key, model);
				} catch (SQLException e) {
					Logger.t(TAG).d("进入gpxapi,失败1：" + weekmiss.getWeek() + "-" + weekmiss.getOntime() + "-" + weekmiss.getOfftime());
					e.printStackTrace();
				} catch (Exception e) {
					Logger.t(TAG).d("进入gpxapi,失败2：" + weekmiss.getWeek() + "-" + weekmiss.getOntime() + "-" + weekmiss.getOfftime());
					e.printStackTrace();
				}
			}

			weekmissDao.find().getTiming();
			try {
				weekmissDao.UpdateStatus_power(1);
				timingTest.cl();
				// Set only if both power calls succeed. On failure it stays false, so a later call
				// will try again.
				isSetOpenCloseTime = true;
			} catch (Exception e) {
				isSetOpenCloseTime = false;
				Logger.t(TAG).d("进入gpxapi:timingTest.cl()失败：", e);
				e.printStackTrace();
			}

			//log
			sendMessageLog(successModelMap, "GPX", true);
		}
	}

	/**
	 *	一德定时开关机api
	 */
	private synchronized void yideApido(Map<String, OpenCloseModel> modelMap) {
		if (!modelMap.isEmpty() && !isSetOpenCloseTime) {
			List<OpenCloseModel> modelList = new LinkedList<OpenCloseModel>(modelMap.values());
			int size = modelList.size();
			// 按星期排序
			Collections.sort(modelList, new Comparator<OpenCloseModel>() {
				@Override
				public int compare(OpenCloseModel arg0, OpenCloseModel arg1) {
					return arg1.getDayOfWeek() - arg0.getDayOfWeek();
				}
			});

			// 设置定时开关机
			int[] on = null;
			int[] off = null;

			if (size == 1) {
				// 同一周一天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int addDay = 0;
				// Days from today forward to the target weekday. For example, today Tuesday (3)
				// and target Friday (6) gives 3; target Monday (2) gives 2 + 7 - 3 = 6.
				int nowWeek = tempClose.get(Calendar.DAY_OF_WEEK);
				if (nowWeek < modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() - nowWeek;
				} else if (nowWeek > modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() + 7 - nowWeek;
				} else {
					addDay = 0;
				}

				// If today's close time has already passed, the close moves one week on before the
				// weekday offset is added.
				if (tempClose.getTimeInMillis() < new Date().getTime()) { // 关机时间小于当前时间
					tempClose.add(Calendar.DAY_OF_MONTH, 7);
				}

				tempClose.add(Calendar.DAY_OF_MONTH, addDay);
				// Arrays are {year, month, day, hour, minute}. Calendar.MONTH is 0-based, so 1 is
				// added: March is sent as 3.
				on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
				off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
			} else if (size > 1) {
				// 一周多天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int nowWeek = tempClose.get(Calendar.DAY_OF_WEEK);
				int addDay = 0;

				// Today is before the latest scheduled weekday.
				if (tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出在本星期内
					OpenCloseModel minModel = null;
					OpenCloseModel maxModel = null;

					// status is 1 if today's close time has already passed. The loop then matches
					// the entry for the day before today instead of today.
					int status = tempClose.getTimeInMillis() < new Date().getTime() ? 1 : 0;
					// Walks the days from latest to earliest and stops at the matching day.
					// minModel is left on the entry just before that match, which is the next
					// later day. Because size > 1, maxModel is never null after the loop.
					for (OpenCloseModel ocm : modelList) {
						maxModel = ocm; // 默认获取到最后一个集合词条作为赋值，若满足下面条件则进行目标赋值
						if (tempClose.get(Calendar.DAY_OF_WEEK) == ocm.getDayOfWeek() + status) {
							break;
						}
						minModel = ocm;
					}

					addDay = maxModel != null ? (maxModel.getDayOfWeek() - nowWeek) : (minModel.getDayOfWeek() - nowWeek);
					tempClose.add(Calendar.DAY_OF_MONTH, addDay);
					tempOpen.add(Calendar.DAY_OF_MONTH, minModel.getDayOfWeek() - nowWeek);

					on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
					off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) == modelList.get(0).getDayOfWeek()) {
					// 当天最后模式 || 跨出到下一个星期
					if (tempClose.getTimeInMillis() < new Date().getTime()) {
						// 跨出到下一个星期
						OpenCloseModel maxModel = modelList.get(size - 1);
						// size > 1 in this branch, so size - 2 is always a valid index.
						OpenCloseModel minModel = modelList.get(size - 2);

						tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
						tempOpen.add(Calendar.DAY_OF_MONTH, minModel.getDayOfWeek() + 7 - nowWeek);
					} else {
						// 当前星期
						OpenCloseModel maxModel = modelList.get(size - 1);

						tempOpen.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					}

					on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
					off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) > modelList.get(0).getDayOfWeek() || tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出到下一个星期
					OpenCloseModel maxModel = modelList.get(size - 1);

					tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					tempOpen.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);

					on = new int[]{tempOpen.get(Calendar.YEAR), tempOpen.get(Calendar.MONTH) + 1, tempOpen.get(Calendar.DATE), tempOpen.get(Calendar.HOUR_OF_DAY), tempOpen.get(Calendar.MINUTE)};
					off = new int[]{tempClose.get(Calendar.YEAR), tempClose.get(Calendar.MONTH) + 1, tempClose.get(Calendar.DATE), tempClose.get(Calendar.HOUR_OF_DAY), tempClose.get(Calendar.MINUTE)};
				}
			}

			// 调用一德api设置定时开关机时间
			if (on != null && off != null) {
				Logger.t(TAG).i("yide 定时开关时间off-{%s},on-{%s}", Arrays.toString(off), Arrays.toString(on));
				// The yide firmware reads timeOn and timeOff as the 5-int arrays built above.
				Intent setTime = new Intent("android.yide.intent.action.setpoweronoff");
				setTime.putExtra("timeOn", on);
				setTime.putExtra("timeOff", off);
				setTime.putExtra("enable", true);
				sendBroadcast(setTime);
				isSetOpenCloseTime = true;
				// The whole input map is logged, not a per-day result.
				sendMessageLog( modelMap, "SZYD", true);
			}
		}
	}

	/**
	 *	海康威视 定时开关机时间api
	 */
	private synchronized void hkApido(Map<String, OpenCloseModel> modelMap) {
		if (!modelMap.isEmpty() && !isSetOpenCloseTime) {
			List<OpenCloseModel> modelList = new LinkedList<OpenCloseModel>(modelMap.values());
			int size = modelList.size();
			// 按星期排序
			Collections.sort(modelList, new Comparator<OpenCloseModel>() {
				@Override
				public int compare(OpenCloseModel arg0, OpenCloseModel arg1) {
					return arg1.getDayOfWeek() - arg0.getDayOfWeek();
				}
			});

			// 设置定时开关机
			long on = 0;
			long off = 0;
			if (size == 1) {
				// 同一周一天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int addDay = 0;
				if (tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() - tempClose.get(Calendar.DAY_OF_WEEK);
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) > modelList.get(0).getDayOfWeek()) {
					addDay = modelList.get(0).getDayOfWeek() + 7 - tempClose.get(Calendar.DAY_OF_WEEK);
				} else {
					addDay = 0;
				}
				Logger.t(TAG).i("hk add day:" + addDay);

				if (tempClose.getTimeInMillis() < new Date().getTime()) { // 关机时间小于当前时间
					tempClose.add(Calendar.DAY_OF_MONTH, 7);
				}

				tempClose.add(Calendar.DAY_OF_MONTH, addDay);
				// Open is set one week after the close day's offset, at the open time of the day.
				tempOpen.add(Calendar.DAY_OF_MONTH, addDay + 7);
				on = tempOpen.getTimeInMillis();
				off = tempClose.getTimeInMillis();
			} else if (size > 1) {
				// 一周多天
				Calendar tempClose = Calendar.getInstance();
				Calendar tempOpen = Calendar.getInstance();
				tempClose.set(Calendar.HOUR_OF_DAY, modelList.get(0).getCloseTime().getHour()); // 获取小时位数
				tempClose.set(Calendar.MINUTE, modelList.get(0).getCloseTime().getMinus());
				tempOpen.set(Calendar.HOUR_OF_DAY, modelList.get(0).getOpenTime().getHour());
				tempOpen.set(Calendar.MINUTE, modelList.get(0).getOpenTime().getMinus());

				int nowWeek = tempClose.get(Calendar.DAY_OF_WEEK);
				int addDay = 0;

				if (tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出在本星期内
					OpenCloseModel minModel = null;
					OpenCloseModel maxModel = null;

					int status = tempClose.getTimeInMillis() < new Date().getTime() ? 1 : 0;
					for (OpenCloseModel ocm : modelList) {
						maxModel = ocm; // 默认获取到最后一个集合词条作为赋值，若满足下面条件则进行目标赋值
						if (tempClose.get(Calendar.DAY_OF_WEEK) == ocm.getDayOfWeek() + status) {
							break;
						}
						minModel = ocm;
					}

					addDay = maxModel != null ? (maxModel.getDayOfWeek() - nowWeek) : (minModel.getDayOfWeek() - nowWeek);
					tempClose.add(Calendar.DAY_OF_MONTH, addDay);
					tempOpen.add(Calendar.DAY_OF_MONTH, minModel.getDayOfWeek() - nowWeek);
					on = tempOpen.getTimeInMillis();
					off = tempClose.getTimeInMillis();
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) == modelList.get(0).getDayOfWeek()) {
					// 当天最后模式 || 跨出到下一个星期
					if (tempClose.getTimeInMillis() < new Date().getTime()) {
						// 跨出到下一个星期
						OpenCloseModel maxModel = modelList.get(size - 1);
						OpenCloseModel minModel = modelList.get(size - 2);

						tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
						tempOpen.add(Calendar.DAY_OF_MONTH, minModel.getDayOfWeek() + 7 - nowWeek);
					} else {
						// 当前星期
						OpenCloseModel maxModel = modelList.get(size - 1);

						tempOpen.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					}

					on = tempOpen.getTimeInMillis();
					off = tempClose.getTimeInMillis();
				} else if (tempClose.get(Calendar.DAY_OF_WEEK) > modelList.get(0).getDayOfWeek() || tempClose.get(Calendar.DAY_OF_WEEK) < modelList.get(0).getDayOfWeek()) {
					// 跨出到下一个星期
					OpenCloseModel maxModel = modelList.get(size - 1);

					tempClose.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					tempOpen.add(Calendar.DAY_OF_MONTH, maxModel.getDayOfWeek() + 7 - nowWeek);
					on = tempOpen.getTimeInMillis();
					off = tempClose.getTimeInMillis();
				}
			}

			// 调用海康威视api设置定时开关机时间
			if (on > 0 && off > 0) {
				// Clears the previous plan first so that only one switch pair stays active.
				// setTimeSwitch takes the off time first.
				InfoTimeApi.clearPlan();
				Logger.t(TAG).i("hk 定时开关时间off-{%s},on-{%s}", off, on);
				InfoTimeApi.setTimeSwitch(off, on);
				isSetOpenCloseTime = true;
				sendMessageLog( modelMap, "HK", true);
			}
		}
	}

	/**
	 *	在线重启
	 */
	public static boolean hraApiInitializ = false;
	public static boolean zhApiInitializ = false;
	/**
	 * hraApiInitializ takes priority if both flags are set. Without either flag, only a toast is
	 * shown.
	 */
	private synchronized void apkReboot() {
		// 抽离重启
		if ( hraApiInitializ ) {
			Intent intent = new Intent("com.hra.reboot");
			sendBroadcast(intent);
		} else if ( zhApiInitializ ){
			MyManager.getInstance(this).reboot();
		} else {
			ToastUtils.displayTextShort(this, "暂不支持在线重启!");
		}
	}

	/**
	 *	华人创
	 */
	private synchronized void hraApido(Map<String, OpenCloseModel> modelMap) {

		// 关机时间
		Intent setShutdownDate = new Intent("com.hra.setShutdownDate");
		setShutdownDate.putExtra("key", -2L);
		sendBroadcast(setShutdownDate);

		// 开机时间
		Intent setBootDate = new Intent("com.hra.setBootDate");
		setBootDate.putExtra("key", -2L);
		sendBroadcast(setBootDate);

		if (!modelMap.isEmpty()) {
			List<String> modelList = new ArrayList<>(modelMap.keySet());

			// 星期
			StringBuffer sb = new StringBuffer();
			sb.append(modelList.contains("SUN") ? 1 : 0);
			sb.append(modelList.contains("MON") ? 1 : 0);
			sb.append(modelList.contains("TUES") ? 1 : 0);
			sb.append(modelList.contains("WED") ? 1 : 0);
			sb.append(modelList.contains("THUR") ? 1 : 0);
			sb.append(modelList.contains("FRI") ? 1 : 0);
			sb.append(modelList.contains("SAT") ? 1 : 0);

			Intent setBootWeek = new Intent("com.hra.setBootWeek");
			setBootWeek.putExtra("key", sb.toString());
			sendBroadcast(setBootWeek);

			Intent setShutdownWeek = new Intent("com.hra.setShutdownWeek");
			setShutdownWeek.putExtra("key", sb.toString());
			sendBroadcast(setShutdownWeek);

			//开关机时间
			OpenCloseModel model = modelMap.get(modelList.get(0));

			// 设置开机时间
			Intent setBootTime = new Intent("com.hra.setBootTime");
			setBootTime.putExtra("hourOfDay", model.getOpenTime().getHour());
			setBootTime.putExtra("minute", model.getOpenTime().getMinus());
			sendBroadcast(setBootTime);

			// 设置关机时间
			Intent setShutdownTime = new Intent("com.hra.setShutdownTime");
			setShutdownTime.putExtra("hourOfDay", model.getCloseTime().getHour());
			setShutdownTime.putExtra("minute", model.getCloseTime().getMinus());
			sendBroadcast(setShutdownTime);

			// 启用定时开关机
			Intent setAutoBoot = new Intent("com.hra.setAutoBoot");
			setAutoBoot.putExtra("key", true);
			sendBroadcast(setAutoBoot);

			Intent setAutoShutdown = new Intent("com.hra.setAutoShutdown");
			setAutoShutdown.putExtra("key", true);
			sendBroadcast(setAutoShutdown);

			Logger.t(TAG).i("hra 定时开关时间week-{%s},off-{%s},on-{%s}", sb.toString(), model.getCloseTime().getHour() + ":" + model.getCloseTime().getMinus(),
					model.getOpenTime().getHour() + ":" + model.getOpenTime().getMinus());
			isSetOpenCloseTime = true;
		} else {
			// An empty map turns both timers off, and the flag is still marked as set.
			Intent setAutoBoot = new Intent("com.hra.setAutoBoot");
			setAutoBoot.putExtra("key", false);
			sendBroadcast(setAutoBoot);

			Intent setAutoShutdown = new Intent("com.hra.setAutoShutdown");
			setAutoShutdown.putExtra("key", false);
			sendBroadcast(setAutoShutdown);
			isSetOpenCloseTime = true;
		}

		//log
		sendMessageLog( modelMap, "HRA", true);
	}

	/**
	 * 华人创设备定时关屏，开屏 休眠 唤醒
	 */
	private static boolean isCloseScreen = false;	// 关屏标志
	private static long beforeCloseTime = 0L;
	private static long beforeOpenTime = 0L;
	private static Handler dhCloseHandler = null;
	private static Runnable dhCloseRunnable = null;
	private static Runnable dhOpenRunnable = null;

	/**
	 * Sleeps the device at the next close time and then broadcasts a reboot to wake it at the next
	 * open time. While isCloseScreen is true, calls do nothing.
	 */
	private synchronized void hraApido_new(Map<String, OpenCloseModel> modelMap) {

		if (isCloseScreen){
			Logger.t(TAG).i("hra处于待机状态，或者理论上待机，不更新定时开关机时间");
			return;
		}

		// Both values must be non-zero for the sleep window check to apply. A call made between
		// the previous close and open times leaves the schedule unchanged.
		if (  beforeCloseTime > 0L && beforeOpenTime > 0L ) {
			long nowTime = Calendar.getInstance().getTimeInMillis();
			if (isCloseScreen || (nowTime > beforeCloseTime && nowTime < beforeOpenTime) ) {
				Logger.t(TAG).i("hra 处于待机状态，或者理论上待机，不更新定时开关机时间");
				return;
			} else if ( isCloseScreen && nowTime > beforeOpenTime ) {
				Logger.t(TAG).i("hra 错误调整更改为唤醒");
				Intent sleepOrWakeupDevice = new Intent("com.hra.setDeviceSleeporWakeup");
				sleepOrWakeupDevice.putExtra("power_key:", true);
				sendBroadcast(sleepOrWakeupDevice);
				isCloseScreen = false;
			}

		} else {
			if ( isCloseScreen ) {
				Logger.t(TAG).i("hra 错误调整更改为唤醒");
				Intent sleepOrWakeupDevice = new Intent("com.hra.setDeviceSleeporWakeup");
				sleepOrWakeupDevice.putExtra("power_key:", true);
				sendBroadcast(sleepOrWakeupDevice);
				isCloseScreen = false;
			}
		}

		if (!modelMap.isEmpty()) {
			Calendar[] calendars = OpenClassTimeUtilts.findCloseOpenDate(modelMap);
			// If either date is missing, the method returns before anything is logged.
			if ( calendars[0] == null || calendars[1] == null )
				return;

			Calendar  closeByTime = calendars[0];
			Calendar openByTime = calendars[1];
			long closeDate = closeByTime.getTimeInMillis();
			long openDate = openByTime.getTimeInMillis();

			Calendar tempTime = Calendar.getInstance();
			// Integer minutes are truncated, so a close less than one minute away counts as
			// passed. For example, 59 s gives 0, and the close is moved to now plus 3 minutes.
			if ( (int) ((closeDate - tempTime.getTimeInMillis()) / (60 * 1000)) <= 0 ) {// 关机时间已过，改为当前时间3分钟后关机
				tempTime.add(Calendar.MINUTE, 3);
			} else {
				// tempTime now refers to closeByTime itself. closeDate is read before the +5
				// minutes below changes it.
				tempTime = closeByTime;
			}
			closeDate = tempTime.getTimeInMillis();
			// An open within 5 minutes of the close is moved to close plus 5 minutes. For example,
			// close 18:00 and open 18:03 gives open 18:05.
			if ( (int) ((openDate - tempTime.getTimeInMillis()) / (60 * 1000)) <= 5 ) {// 开机距关机不超过5分钟，改为关机5分钟后开机
				tempTime.add(Calendar.MINUTE, 5);
			} else {
				tempTime = openByTime;
			}
			openDate = tempTime.getTimeInMillis();

			long differCloseTimeTemp = beforeCloseTime - closeDate;
			long differOpenTimeTemp = beforeOpenTime - openDate;
			// If both times are within 60 s of the previous ones, the call is treated as the same
			// schedule and nothing is rescheduled.
			if ( (differCloseTimeTemp <=  60 * 1000 && differCloseTimeTemp >= -60 * 1000 )
					&& (differOpenTimeTemp <= 60 * 1000  && differOpenTimeTemp >= -60 * 1000 ) ) {
				Logger.t(TAG).i("hra 相同设置不需要更新");
				return;
			}

			long differCloseOpenTime = openDate - closeDate;
			long differCloseTime = closeDate - Calendar.getInstance().getTimeInMillis();
			// A close time already in the past is delayed by 1 minute instead of a negative delay.
			differCloseTime = differCloseTime < 0 ? (1000 * 60) : differCloseTime;
			Logger.t(TAG).i("hra距离关机时间：%s;关机后开机: %s ", differCloseTime, differCloseOpenTime);

			// 销毁关机定时
			removeDHCloseCallBack();

			// 控制设备进度
	 		dhCloseHandler = new Handler();
			long finalDiffCloseOpenTime = differCloseOpenTime;
			dhOpenRunnable = new Runnable() {
				@Override
				public void run() {
					Logger.t(TAG).i("hra 重启");
					Intent intent = new Intent("com.hra.reboot");
					sendBroadcast(intent);
				}
			};

			dhCloseRunnable = new Runnable() {
				@Override
				public void run() {
					Logger.t(TAG).i("hra 休眠");
					// The reboot is queued before the sleep broadcast, so it runs the
					// close-to-open gap after the sleep starts.
					dhCloseHandler.postDelayed(dhOpenRunnable, finalDiffCloseOpenTime);
					Intent sleepOrWakeupDevice = new Intent("com.hra.setDeviceSleeporWakeup");
					sleepOrWakeupDevice.putExtra("power_key:", false);
					sendBroadcast(sleepOrWakeupDevice);
					// Set after sleeping so that later schedule updates return early.
					isCloseScreen = true;
				}
			};

			// 控制设备进入下次关机进度（然后由 device 处理下次开机进度）
			dhCloseHandler.postDelayed(dhCloseRunnable, differCloseTime);
		} else {
			isSetOpenCloseTime = true;
			// Clearing both times turns off the sleep window check in later calls.
			beforeCloseTime = 0L;
			beforeOpenTime = 0L;
		}

		//log
		sendMessageLog( modelMap, "HRA", true);
	}

}
