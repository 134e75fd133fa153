// Stand-in for the marketing SDK's action context: the values of one run of an action.
package com.leanplum;

import java.util.Map;

public class ActionContext {

    private final Map<String, Object> values;

    ActionContext(Map<String, Object> values) {
        this.values = values;
    }

    public String stringNamed(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Number numberNamed(String name) {
        Object value = values.get(name);
        return value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
    }

    /** Runs the action whose name the argument holds, if one is defined. */
    public void runTrackedActionNamed(String name) {
        String action = stringNamed(name);
        if (action != null && !action.isEmpty()) {
            Leanplum.triggerAction(action, null);
        }
    }
}
