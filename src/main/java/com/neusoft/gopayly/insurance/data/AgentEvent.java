/*
 * Holds requestCode, resultCode and data exactly as passed to the constructor, with getters and no
 * setters. data may be null, as it may be in onActivityResult.
 */
package com.neusoft.gopayly.insurance.data;

import android.content.Intent;

/**
 * An activity result sent over the bus (below API 21).
 */
public class AgentEvent {

    private int requestCode;
    private int resultCode;
    private Intent data;

    public AgentEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
