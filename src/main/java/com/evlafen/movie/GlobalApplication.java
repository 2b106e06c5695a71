/*
 * Holds app-wide state that every screen reaches through getApplication(): the selected menu
 * position, a one-time reminder flag, the map manager and the locating flag. onCreate runs once
 * per process, before any activity is created. It readies the shared image loader, initialises the
 * map manager with its key and listener, starts a location request and seeds the cinema table.
 * Screens rely on the image loader being set up here before they call ImageLoader.getInstance().
 */
package com.evlafen.movie;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.evlafen.movie.dao.cinema.KangouCinemaTicketDao;
import com.evlafen.movie.util.LocationTask2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

/**
 * 全局状态: the selected menu tab, the shared map manager, and the location fix started at launch.
 */
public class GlobalApplication extends Application {

	public int current_menu_pos = 0;// 当前选中的菜单

	/** 正在定位; several screens poll it from background threads, hence volatile. */
	public volatile boolean isLocating = false;

	public boolean isRemind = false;// 已提示过切换到定位城市

	public BMapManager mBMapMan = null;// 百度地图

	public String bMapAppKey = "YOUR_BAIDU_MAP_KEY";

	public int oneSecondInterval = 1000;// 定位间隔 1秒

	public int fiveMinutesInterval = 5 * 60 * 1000;// 定位间隔 5分钟

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mBMapMan = new BMapManager(this);
		mBMapMan.init(bMapAppKey, new BMapGeneralListener());
		startLocation();
		loadKangouCinemas();
	}

	// 首次启动时把支持康购券的影院写入 t_temp_kangou
	private void loadKangouCinemas() {
		KangouCinemaTicketDao dao = new KangouCinemaTicketDao(this);
		try {
			// Seeds only while the table is empty, so later launches keep the existing rows; any
			// DAO failure is printed and startup continues.
			if (dao.getCount() == 0) {
				dao.saveTicket(getString(R.string.kangou));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 启动定位: the first result (fix or failure) ends isLocating; later fixes keep the stored
	// location fresh every five minutes.
	private void startLocation() {
		// Set before the task is created so that a screen polling isLocating sees true until one
		// of the callbacks below clears it.
		isLocating = true;
		LocationTask2 locationTask = new LocationTask2(this);
		// 5 * 60 * 1000 = 300000 ms between location notifications.
		locationTask.setNotifyInternal(fiveMinutesInterval);
		locationTask.setDlLocationListener(new LocationTask2.DLLocationListener() {

			@Override
			public void locateSuccess(JSONObject location) {
				isLocating = false;
			}

			@Override
			public void locateFailure(String tips) {
				isLocating = false;
			}
		});
	}

	// 地图引擎的一般事件监听 (the map stand-in sends none)
	public static class BMapGeneralListener implements MKGeneralListener {
	}
}
