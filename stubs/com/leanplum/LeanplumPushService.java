// Stand-in for the marketing SDK's push service: keeps the sender id, registers nothing.
package com.leanplum;

public class LeanplumPushService {

    static String gcmSenderId;

    public static void setGcmSenderId(String senderId) {
        gcmSenderId = senderId;
    }
}
