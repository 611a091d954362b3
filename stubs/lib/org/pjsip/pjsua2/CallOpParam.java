// Stand-in for the PJSIP pjsua2 Java binding (CallOpParam), written from the app's calls: options
// for making or ending a call.
package org.pjsip.pjsua2;

public class CallOpParam {
    private final CallSetting opt = new CallSetting();
    private pjsip_status_code statusCode;

    public CallOpParam() {}

    /** With {@code useDefaultCallSetting} the call settings start from the library defaults. */
    public CallOpParam(boolean useDefaultCallSetting) {}

    public CallSetting getOpt() { return opt; }

    public pjsip_status_code getStatusCode() { return statusCode; }
    public void setStatusCode(pjsip_status_code statusCode) { this.statusCode = statusCode; }
}
