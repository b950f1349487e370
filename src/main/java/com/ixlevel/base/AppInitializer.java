/*
 * Starts the app's third-party services through one eagerly created instance. init2 runs its steps
 * in a fixed order: startup-state setup, the location library and its keep-alive daemon for
 * TrackService, push (with Huawei push on EMUI), the image loader, IM, then the customer cache,
 * and last the utility library. The customer cache step reads ImManager's login state, so it runs
 * after IM setup. The image loader gets a 50 MB disk cache with MD5 file names and LIFO task
 * order.
 */
package com.ixlevel.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.Utils;
import com.huawei.android.hms.agent.HMSAgent;
import com.hyphenate.easeui.utils.Rom;
import com.ixlevel.im.ImManager;
import com.ixlevel.service.TrackService;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.StartupState;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xdandroid.hellodaemon.DaemonEnv;
import com.xjh.location.LocationService;
import com.xjh.location.utils.LocationDebugLog;

public class AppInitializer {

    // 创建单例对象
    private static AppInitializer instance = new AppInitializer();
    /**
     * Passed to the push SDK's debug switch in initPush; nothing here sets it to anything but
     * true.
     */
    private boolean debugMode = true;

    /**
     * Private, so the instance made at class load is the only one and getInstance never returns
     * null.
     */
    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init2(Context context) {


        // 初始化统计
        initStatistics(context);

        // 初始化定位服务
        initTrackService(context);

        // 初始化极光推送

        initPush(context);

        // 初始化图片加载器
        initImageLoader(context);

        // 初始化IM
        initImManager(context);

        //初始化位置服务
        initLocationService(context);

        // Casts the context, so init2 must be given the Application object; BaseApplication passes
        // itself.
        Utils.init((Application) context);
    }

    /**
     * 初始化位置服务
     *
     * @param context
     */

    private void initLocationService(Context context) {
        // Loads the customer cache only when a login name is stored and ImManager also reports a
        // logged-in session; on a fresh install neither holds, so nothing is cached.
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getLoginName())) {
            if (ImManager.getInstance().isLoggedIn()) {
                CustomerCache.getInstance().init(context);
            }

        }

    }

    /**
     * 初始化分析统计
     *
     * @param context
     */

    private void initStatistics(Context context) {
        StartupState.getInstance().init(context);
    }


    /**
     * 初始化定位服务
     *
     * @param context
     */

    private void initTrackService(Context context) {
        LocationService.init(context);
        // Registers TrackService with the daemon helper; the third argument is 360000, which is
        // six minutes if read as milliseconds.
        DaemonEnv.initialize(context, TrackService.class, 360000);
    }

    /**
     * 初始化极光推送
     *
     * @param context
     */

    private void initPush(Context context) {

        JPushInterface.setDebugMode(debugMode);

        JPushInterface.init(context);

        // Huawei's push agent is started only on EMUI devices, and its init result is written to
        // the location debug log.
        if (Rom.isEmui()) {
            LocationDebugLog.log("华为推送初始化：" + HMSAgent.init(BaseApplication.getInstance()));
        }

    }


    /**
     * 初始化Im管理
     *
     * @param context
     */
    private void initImManager(Context context) {
        ImManager.getInstance().init(context);
    }




    /**
     * 初始化图片加载器
     *
     * @param context
     */


    private void initImageLoader(Context context) {
        // 创建默认的ImageLoader配置参数
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()

                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(
                        QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
    }


}
