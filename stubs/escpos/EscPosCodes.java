// Stand-in for escpos.EscPosCodes, the command byte table of the Bixolon printer SDK (vendor
// jar, not on Maven; the tree holds parts of it in printer/, printer2/, printer3/ and
// com/bixolon). The SDK's own byte values are not known here: these are plain ESC/POS commands
// chosen to fit how the tree uses each name (and the buffer sizes it allocates for them).
package escpos;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class EscPosCodes {
    public static final byte[] ESC = {0x1B};
    public static final byte[] INIT = {0x1B, 0x40};
    public static final byte[] DISCONNECT = {0x1B, 0x40};
    public static final byte[] LINE_FEED = {0x0A};
    public static final byte[] SET_HT_POSITION = {0x1D, 0x48};
    public static final byte[] DATA_SETUP = {0x1D, 0x68};
    public static final byte[] DATA_OPTION = {0x1D, 0x77, 0x02};
    public static final byte[] DATA_HEADER = {0x1D, 0x6B, 0x49};
    public static final byte[] GS_WB = {0x1D, 0x77};
    public static final byte[] HRI_BELOW = {0x1D, 0x48, 0x02};
    public static final byte[] GS_WH = {0x1D, 0x68};
    public static final byte[] GS_WW = {0x1D, 0x6B};
    public static final byte[] ESC_O = {};
    public static final byte[] FS_P = {0x0A};
    public static final byte[] DIRECT_PRINTER_DENSITY = {0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31};
    public static final byte[] US_CTRL_D = {0x0A};
    public static final byte[] FS_QM = {0x1D, 0x76, 0x30, 0x00};
    public static final byte[] ESC_STYLE_2 = {0x1B, 0x21, 0x30};
    public static final byte[] ESC_STYLE_DEFAULT = {0x1B, 0x21, 0x00};
    public static final byte[] FLAG_1 = {0x1B, 0x61, 0x01};
    public static final byte[] FLAG_2 = {0x1B, 0x61, 0x02};
    public static final byte[] FLAG_1_2_OFF = {0x1B, 0x61, 0x00};
    public static final byte[] FLAG_4 = {0x1B, 0x45, 0x01};
    public static final byte[] FLAG_8 = {0x1B, 0x47, 0x01};
    public static final byte[] FLAG_4_8_OFF = {0x1B, 0x45, 0x00};
    public static final byte[] FLAG_16 = {0x1B, 0x2D, 0x01};
    public static final byte[] FLAG_16_OFF = {0x1B, 0x2D, 0x00};
    public static final byte[] FLAG_32 = {0x1D, 0x42, 0x01};
    public static final byte[] FLAG_32_OFF = {0x1D, 0x42, 0x00};
    public static final byte[] FONT_SIZE = {0x1D, 0x21};
    public static final byte[] MODEL_NAME_REQUEST = {0x1D, 0x49, 0x43};
    public static final byte[] SETTING_REQUEST = {0x1D, 0x49, 0x45};
    public static final byte[] COMMAND_PREFIX = {0x1D, 0x28, 0x45};
    public static final byte[] COMMAND_SUFFIX = {0x00};
    public static final byte[] CODE_PAGE_HEADER = {0x03, 0x00};
    public static final byte[] CODE_PAGE_TRAILER = {0x00};
    public static final byte[] CODE_PAGE_UPDATE_PREFIX = {0x1D, 0x28, 0x45, 0x00, 0x00, 0x05};
    public static final byte[] CODE_PAGE_UPDATE_SUFFIX = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] EXTENDED_PAGE_124 = {0x1C, 0x26};
    public static final byte[] EXTENDED_PAGE_125 = {0x1C, 0x26};
    public static final byte[] EXTENDED_PAGE_127 = {0x1C, 0x26};
    public static final byte[] CODE_PAGE_0 = {0x1B, 0x74, 0};
    public static final byte[] CODE_PAGE_1 = {0x1B, 0x74, 1};
    public static final byte[] CODE_PAGE_2 = {0x1B, 0x74, 2};
    public static final byte[] CODE_PAGE_3 = {0x1B, 0x74, 3};
    public static final byte[] CODE_PAGE_4 = {0x1B, 0x74, 4};
    public static final byte[] CODE_PAGE_5 = {0x1B, 0x74, 5};
    public static final byte[] CODE_PAGE_16 = {0x1B, 0x74, 16};
    public static final byte[] CODE_PAGE_17 = {0x1B, 0x74, 17};
    public static final byte[] CODE_PAGE_18 = {0x1B, 0x74, 18};
    public static final byte[] CODE_PAGE_19 = {0x1B, 0x74, 19};
    public static final byte[] CODE_PAGE_21 = {0x1B, 0x74, 21};
    public static final byte[] CODE_PAGE_22 = {0x1B, 0x74, 22};
    public static final byte[] CODE_PAGE_23 = {0x1B, 0x74, 23};
    public static final byte[] CODE_PAGE_24 = {0x1B, 0x74, 24};
    public static final byte[] CODE_PAGE_25 = {0x1B, 0x74, 25};
    public static final byte[] CODE_PAGE_26 = {0x1B, 0x74, 26};
    public static final byte[] CODE_PAGE_27 = {0x1B, 0x74, 27};
    public static final byte[] CODE_PAGE_28 = {0x1B, 0x74, 28};
    public static final byte[] CODE_PAGE_29 = {0x1B, 0x74, 29};
    public static final byte[] CODE_PAGE_30 = {0x1B, 0x74, 30};
    public static final byte[] CODE_PAGE_31 = {0x1B, 0x74, 31};
    public static final byte[] CODE_PAGE_33 = {0x1B, 0x74, 33};
    public static final byte[] CODE_PAGE_34 = {0x1B, 0x74, 34};
    public static final byte[] CODE_PAGE_35 = {0x1B, 0x74, 35};
    public static final byte[] CODE_PAGE_36 = {0x1B, 0x74, 36};
    public static final byte[] CODE_PAGE_37 = {0x1B, 0x74, 37};
    public static final byte[] CODE_PAGE_38 = {0x1B, 0x74, 38};
    public static final byte[] CODE_PAGE_39 = {0x1B, 0x74, 39};
    public static final byte[] CODE_PAGE_40 = {0x1B, 0x74, 40};
    public static final byte[] CODE_PAGE_41 = {0x1B, 0x74, 41};
    public static final byte[] CODE_PAGE_42 = {0x1B, 0x74, 42};
    public static final byte[] CODE_PAGE_47 = {0x1B, 0x74, 47};

    private EscPosCodes() {
    }

    public static byte[] copyRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    /** An asset of the app; a missing asset is an IllegalStateException. */
    public static InputStream openAsset(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            throw new IllegalStateException("asset " + path, e);
        }
    }

    public static byte[] readAll(InputStream in) {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
