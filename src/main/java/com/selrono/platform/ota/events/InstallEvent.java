/*
 * Carries the outcome of an install attempt as COMPLETE or FAIL; only the type is kept.
 */
package com.selrono.platform.ota.events;

public class InstallEvent {

    public enum Type {
        COMPLETE,
        FAIL
    }

    private Type mType;

    public InstallEvent(Type type, int errorCode, String reason){
        mType = type;
    }

    public Type getType(){
        return mType;
    }
}
