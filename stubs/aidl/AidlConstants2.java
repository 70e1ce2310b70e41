// Stand-in for the constants of the Sunmi T2mini customer LCD service binding.
package aidl;

public final class AidlConstants2 {
    public static int interfaceCode = 1;

    private AidlConstants2() {
    }
}
