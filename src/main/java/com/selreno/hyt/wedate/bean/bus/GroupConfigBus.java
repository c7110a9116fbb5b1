/*
 * Carries a maximum number, a list of AddGroupConfig entries and a jsonConfig string together, all
 * required by the only constructor.
 */
package com.selreno.hyt.wedate.bean.bus;

import com.selreno.hyt.wedate.bean.AddGroupConfig;

import java.util.List;

public class GroupConfigBus {
    /**
     * Nothing ties maxNum to configs.size(); the class keeps both as given and checks neither.
     */
    private int maxNum;
    private List<AddGroupConfig> configs;
    private String jsonConfig;

    public GroupConfigBus(int maxNum, List<AddGroupConfig> configs, String jsonConfig) {
        this.maxNum = maxNum;
        this.configs = configs;
        this.jsonConfig = jsonConfig;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public List<AddGroupConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<AddGroupConfig> configs) {
        this.configs = configs;
    }

    public String getJsonConfig() {
        return jsonConfig;
    }

    public void setJsonConfig(String jsonConfig) {
        this.jsonConfig = jsonConfig;
    }
}
