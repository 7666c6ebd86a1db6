package com.milefen.gaming.events;

public class PayEvents {

    /**
     * The payment events reported to the SDK's server; the name is the event key.
     */
    public enum PayEventType {
        StartPay,
        CompletePay
    }
}
