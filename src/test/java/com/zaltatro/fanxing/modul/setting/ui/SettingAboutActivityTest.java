/*
 * Writes a small file laid out like the tail of an APK and points the application's sourceDir at
 * it. It then opens the about screen, which must show the channel, a colon and the app id.
 * writeApkWithChannel builds a signing block holding one id-value pair. After the block comes an
 * empty central directory and an end-of-central-directory record whose offset points just past the
 * block.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * The about screen shows the channel that the packer wrote into the installed APK's signing
 * block, beside the app id.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

    /**
     * TemporaryFolder gives each test a fresh directory for the fake APK and removes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void noNativeLibraries() {
        SoLoader.setInTestMode();
    }

    @Test
    public void showsTheChannelWrittenIntoTheApk() throws Exception {
        File apk = folder.newFile("app.apk");
        writeApkWithChannel(apk, "store7");
        // Set before the activity is built, so the screen reads its channel from this file.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();

        try (ActivityController<SettingAboutActivity> about = Robolectric.buildActivity(SettingAboutActivity.class).setup()) {
            TextView channel = about.get().findViewById(R.id.channel_id);
            assertEquals("store7:" + AppContext.getAppId(), channel.getText().toString());
        }
    }

    /** An APK's tail: a signing block with the channel, an empty central directory, the end record. */
    private static void writeApkWithChannel(File apk, String channel) throws Exception {
        byte[] value = ("{\"channel\":\"" + channel + "\"}").getBytes(StandardCharsets.UTF_8);
        // The block size counts everything after its own leading 8-byte field: the pair's 8-byte
        // length, the 4-byte id, the value, the trailing 8-byte size and the 16-byte magic. For
        // store7 the value is {"channel":"store7"}, 20 bytes long, so the size is 8 + 4 + 20 + 8 +
        // 16 = 56.
        long blockSize = 8 + 4 + value.length + 8 + 16;
        // The buffer holds the leading 8-byte size, the block and the 22-byte end record. It is
        // little-endian, as the ZIP and signing-block layouts use.
        ByteBuffer out = ByteBuffer.allocate((int) (8 + blockSize + 22)).order(ByteOrder.LITTLE_ENDIAN);
        // The pair's length, 4 + value.length, covers the id and the value but not the length
        // field itself.
        out.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value);
        out.putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // For store7 this is 8 + 56 = 64. The central directory starts right after the signing
        // block and, with no entries, takes no bytes.
        int centralDir = out.position();
        // 0x06054b50 is the end-of-central-directory signature. It is followed by four zero shorts
        // for disk numbers and entry counts, a central directory size of 0, the directory's
        // offset, and a zero-length comment, 22 bytes in all.
        out.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(centralDir).putShort((short) 0);
        try (FileOutputStream file = new FileOutputStream(apk)) {
            file.write(out.array());
        }
    }
}
