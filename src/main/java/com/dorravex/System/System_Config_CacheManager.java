package com.dorravex.System;

import com.dorravex.OAConnect.Model.System_Config_Model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory copy of the System_Config table, keyed by System_Name.
 */
public class System_Config_CacheManager {
    private static System_Config_CacheManager instance;
    private final Map<String, System_Config_Model> configs = Collections.synchronizedMap(new HashMap<String, System_Config_Model>());

    public static synchronized System_Config_CacheManager getInstance() {
        if (instance == null) {
            instance = new System_Config_CacheManager();
        }
        return instance;
    }

    /** Reloads every setting from the table. */
    public void InitData() {
        List<System_Config_Model> list = System_ConfigManager.getInstance().getListAll();
        synchronized (configs) {
            configs.clear();
            if (list != null) {
                for (System_Config_Model model : list) {
                    configs.put(model.System_Name, model);
                }
            }
        }
    }

    public void put(System_Config_Model model) {
        if (model != null) {
            configs.put(model.System_Name, model);
        }
    }
}
