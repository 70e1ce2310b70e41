// Stand-in for com.sunmi.pay.hardware.aidl.AidlConstants of the Sunmi pay SDK (vendor aar, not on
// Maven); only the card types the app uses.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {
    public enum CardType {
        PSAM0(16), SAM1(32);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
