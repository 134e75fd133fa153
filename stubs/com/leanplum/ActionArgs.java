// Stand-in for the marketing SDK's action argument list: names with their default values.
package com.leanplum;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionArgs {

    final Map<String, Object> defaults = new LinkedHashMap<String, Object>();

    public <T> ActionArgs with(String name, T defaultValue) {
        defaults.put(name, defaultValue);
        return this;
    }
}
