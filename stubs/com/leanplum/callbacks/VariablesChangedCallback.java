// Stand-in for the marketing SDK's variables-changed callback.
package com.leanplum.callbacks;

public abstract class VariablesChangedCallback implements Runnable {

    public abstract void variablesChanged();

    @Override
    public void run() {
        variablesChanged();
    }
}
