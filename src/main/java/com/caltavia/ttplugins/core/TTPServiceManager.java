/*
 * Builds one registry of services keyed by class during start and hands it to everything that
 * asks. Services are added in dependency order: the common ones first, because the ads manager and
 * the Adjust plug-in receive the map in their constructors, so anything they look up while being
 * built must already be there. mSetupDone then switches setup listeners from being queued to being
 * called at once.
 */
package com.caltavia.ttplugins.core;

import android.app.Activity;

import com.caltavia.ttplugins.adsmanager.TTPAdsManagerImpl;
import com.caltavia.ttplugins.core.common.TTPAppInfo;
import com.caltavia.ttplugins.core.common.TTPAttribution;
import com.caltavia.ttplugins.core.common.TTPConfiguration;
import com.caltavia.ttplugins.core.common.TTPConnectivityManager;
import com.caltavia.ttplugins.core.common.TTPEventsFileHandler;
import com.caltavia.ttplugins.core.common.TTPLocalStorage;
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector;
import com.caltavia.ttplugins.core.interfaces.Adjust;
import com.caltavia.ttplugins.core.interfaces.AppsFlyer;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdsManager;
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger;
import com.privotec.ttplugins.tt_plugins_adjust.TTPAdjustImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the services of the core and of the plug-ins. start builds the common services from the
 * game's global JSON config, then creates the ads manager and the Adjust plug-in, registers them
 * and tells the setup listeners that the map is complete.
 */
public class TTPServiceManager {

    public interface SetupListener {
        void onSetupDone(ServiceMap serviceMap);
    }

    public static class ServiceMap {
        private final Map<Class<?>, Object> mServices = new HashMap<>();

        /**
         * A class with no service gives null; the key is the exact class passed in, so a service
         * stored under an interface is not found under its implementation class.
         */
        public <T> T getService(Class<T> serviceClass) {
            return serviceClass.cast(mServices.get(serviceClass));
        }

        /**
         * Adding under a class already present replaces the earlier service.
         */
        public <T> void addService(Class<T> serviceClass, T service) {
            mServices.put(serviceClass, service);
        }
    }

    private final ServiceMap mServiceMap = new ServiceMap();
    private final List<SetupListener> mSetupListeners = new ArrayList<>();
    /**
     * False while start fills the map, so listeners added then wait in mSetupListeners until every
     * service is registered.
     */
    private boolean mSetupDone = false;

    public static TTPServiceManager start(Activity activity, JSONObject globalConfig) {
        TTPServiceManager manager = new TTPServiceManager();
        ServiceMap map = manager.mServiceMap;
        TTPLocalStorage localStorage = new TTPLocalStorage(activity);
        TTPEventsFileHandler.getInstance().setDirectory(activity.getFilesDir());
        // Registered first so services built below can fetch the manager and call
        // addSetupListener; their listeners wait until the map is complete.
        map.addService(TTPServiceManager.class, manager);
        map.addService(TTPAppInfo.class, new TTPAppInfo(activity));
        map.addService(TTPConfiguration.class, new TTPConfiguration(globalConfig));
        map.addService(TTPLocalStorage.class, localStorage);
        map.addService(TTPConnectivityManager.class, new TTPConnectivityManager(activity));
        map.addService(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr(activity));
        map.addService(TTPAttribution.class, new TTPAttribution(localStorage));
        map.addService(TTPUnityMessenger.class, new TTPUnityMessenger.UnityPlayerMessenger());
        // Must be in the map before any dynamic-mode ad config asks for it through
        // TTPFullScreenAdConfig.dynamicMode.
        map.addService(TTPAdHistoryCollector.class, new TTPAdHistoryCollector(activity));

        TTPAdsManagerImpl adsManager = new TTPAdsManagerImpl(map, globalConfig);
        map.addService(TTPAdsManager.class, adsManager);
        TTPAdjustImpl adjust = new TTPAdjustImpl(map, globalConfig);
        // One TTPAdjustImpl answers under both the AppsFlyer and the Adjust keys, so asking for
        // either gives the same instance.
        map.addService(AppsFlyer.class, adjust);
        map.addService(Adjust.class, adjust);

        // Set before the queued listeners run, so a listener added during onSetupDone is called at
        // once; otherwise it would join the list after the copy below was taken and never be
        // called.
        manager.mSetupDone = true;
        for (SetupListener listener : new ArrayList<>(manager.mSetupListeners)) {
            listener.onSetupDone(map);
        }
        return manager;
    }

    public ServiceMap getServiceMap() {
        return mServiceMap;
    }

    /** A listener added after start is told at once. */
    public void addSetupListener(SetupListener listener) {
        if (mSetupDone) {
            listener.onSetupDone(mServiceMap);
        } else {
            mSetupListeners.add(listener);
        }
    }
}
