// Stand-in for the marketing SDK's action callback.
package com.leanplum.callbacks;

import com.leanplum.ActionContext;

public abstract class ActionCallback {

    public abstract boolean onResponse(ActionContext context);
}
