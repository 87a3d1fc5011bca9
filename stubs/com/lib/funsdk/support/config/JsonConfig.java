// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): a config the SDK has no class for,
// kept as its JSON text ({"Name": name, name: {...}}).
package com.lib.funsdk.support.config;

public class JsonConfig extends BaseConfig {

    private final String name;
    private final String json;

    public JsonConfig(String name, String json) {
        this.name = name;
        this.json = json;
    }

    @Override
    public String getConfigName() {
        return name;
    }

    @Override
    public String toString() {
        return json;
    }
}
