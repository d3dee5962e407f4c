/*
 * Drives HomeActivity through each card source it reads, with the board built by Robolectric from
 * settings written into the class_brand preferences. The sources are temporary files standing in
 * for serial ports, a USB reader, the native NFC service, the Hikvision info service, Android NFC
 * tag intents, scanner key events and raw chunks passed straight to onDataReceived. Each test
 * checks the outcome by the last script evaluated in the page's WebView, usually eccClockIn with
 * the decoded card. Tests that start several boards stop each one themselves and then null the
 * controller, so the teardown does not destroy the last board twice.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.lamy.baseservice.NativeNfcService;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.IInfoService;
import android.os.InfoService;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.net.zalvovo.lib.YDCardReader;

import com.hikvision.dmb.InfoManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import selmelia.classbrand.android.R;

/** Every card and code input, from bytes, key events or intents to the page's script. */
@RunWith(RobolectricTestRunner.class)
public class CardInputTest {
    /**
     * The reset must come before start builds the activity, so the board reads its statics as a
     * new process would.
     */
    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and read by the teardown; a test that stops its boards itself sets it to null
     * afterwards.
     */
    private ActivityController<HomeActivity> controller;

    /** The board with this factory type and rule, serial ports 1 and 2 at these files. */
    private HomeActivity start(String factoryType, int rule, File port, File port2) {
        // Settings are committed synchronously before the activity is built, so onCreate already
        // sees the factory type, rule, baud rate and ports; a null port is stored as an empty
        // path.
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit()
                .putString("factoryTypeKey", factoryType).putInt("ruleKey", rule).putInt("rateKey", 9600)
                .putString("portKey", port == null ? "" : port.getPath())
                .putString("portKey2", port2 == null ? "" : port2.getPath()).commit();
        // setup() takes the activity through to resumed before the test feeds it any input.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    @After
    public void stop() {
        if (controller != null) {
            // Pause, stop and destroy close the lifecycle that setup opened.
            controller.pause().stop().destroy();
        }
    }

    private WebView webView() {
        // The page's WebView is the first child of the webView container, not the container
        // itself.
        return (WebView) ((ViewGroup) controller.get().findViewById(R.id.webView)).getChildAt(0);
    }

    private String script() {
        // The shadow keeps only the most recent evaluateJavascript call, so each check sees just
        // the latest submission; it is null until any script has run.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** The script the page gets once a reader thread has delivered. */
    private String awaitScript(String expected) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds, and idles the main looper each round
        // so work a reader thread posted there runs. On timeout it returns whatever script is
        // last, so the assertion reports the actual value.
        for (int i = 0; i < 50 && !expected.equals(script()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return script();
    }

    private static void write(File port, String hex) throws Exception {
        // Appends rather than overwrites, so bytes written earlier in the test stay in the port
        // file.
        Files.write(port.toPath(), HomeActivity.decodeHex(hex.toCharArray()), StandardOpenOption.APPEND);
    }

    private static String clockIn(String card) {
        return "eccClockIn(\"" + card + "\");";
    }

    @Test
    public void serialReadersOnTheTwoPortsFromSettings() throws Exception {
        File port = folder.newFile(), port2 = folder.newFile();
        // Rule 7 reads both ports at once: 55AA0000FF1000 on port 1 gives 0xFF10 = 65296, and
        // AA551234567800 on port 2 gives 12345678 with its bytes reversed, 0x78563412 =
        // 2018915346.
        start("10", 7, port, port2);
        write(port, "55AA0000FF1000");
        assertEquals(clockIn("65296"), awaitScript(clockIn("65296")));
        write(port2, "AA551234567800");
        assertEquals(clockIn("2018915346"), awaitScript(clockIn("2018915346")));
    }

    @Test
    public void usbReaderType7PadsTheCodeTo8HexDigits() throws Exception {
        String path = "/dev/bus/usb/001/007";
        UsbDevice device = new UsbDevice.Builder(path, 0x0403, 0x6015, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], "", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The second argument of addOrUpdateUsbDevice grants permission for the device, so the
        // board can open it without a permission request.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        start("7", 1, null, null);
        YDCardReader.at(path).putCard(0x12D687L); // "12d687" -> "0012d687", bytes reversed: 0x87D61200
        assertEquals(clockIn("2278953472"), awaitScript(clockIn("2278953472")));
    }

    @Test
    public void abdIcReaderType9OnSerialPort1() throws Exception {
        File port = folder.newFile();
        start("9", 1, port, null);
        write(port, "0209010001E240AB03"); // length 9, card 0x0001E240, XOR, end
        // 0x0001E240 = 123456.
        assertEquals(clockIn("123456"), awaitScript(clockIn("123456")));
    }

    @Test
    public void aPortRefreshEndsTheReaderThreadsItReplaces() throws Exception {
        File port = folder.newFile(), port2 = folder.newFile();
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/008", 0x0403, 0x6015, 0, 0, 0, null, null,
                "1.0", new UsbConfiguration[0], "", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        for (String type : new String[]{"10", "9", "7"}) { // serial ports 1 and 2 (rule 7), ABD, USB
            HomeActivity home = start(type, 7, port, port2);
            List<Thread> old = new ArrayList<>();
            // The reader-thread fields are private and read by reflection; a type leaves the ones
            // it does not use null, and those are skipped.
            for (String field : new String[]{"mReadThread", "mReadThread2", "mReadThread3", "mReadThread4"}) {
                Thread thread = ReflectionHelpers.getField(home, field);
                if (thread != null) old.add(thread);
            }
            // refreshPort(true) must end every thread it replaces: each old one gets two seconds
            // to finish and must then be dead.
            home.refreshPort(true);
            for (Thread thread : old) {
                thread.join(2000);
                assertFalse(type + " " + thread, thread.isAlive());
            }
            // Each board is torn down inside the loop, and the field is nulled after it so the
            // teardown does not destroy the last one again.
            stop();
        }
        controller = null;
    }

    @Test
    public void dhDoubleNfcReadersType11() throws Exception {
        start("11", 1, null, null);
        // Reader 0 delivers 0A 1B 2C 3D, read little-endian as 0x3D2C1B0A; idling runs the posted
        // submission before the check.
        NativeNfcService.getService().putCard(0, new byte[]{0x0A, 0x1B, 0x2C, 0x3D});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clockIn(String.valueOf(0x3D2C1B0AL)), script());
        // Reader 1 is the second NFC reader; 00 00 01 02 gives 0x02010000, and String.valueOf of a
        // long keeps no leading zeros.
        NativeNfcService.getService().putCard(1, new byte[]{0x00, 0x00, 0x01, 0x02});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clockIn(String.valueOf(0x02010000L)), script());
    }

    @Test
    public void hikvisionSwingCardTypes3And4() throws Exception {
        InfoService service = new InfoService();
        // Registers the fake under info_service and clears InfoManager's static mInstance, so no
        // instance left by an earlier test in the sandbox is reused.
        ShadowServiceManager.addBinderService("info_service", IInfoService.class, service);
        ReflectionHelpers.setStaticField(InfoManager.class, "mInstance", null);
        for (String type : new String[]{"3", "4"}) {
            start(type, 1, null, null);
            // The IC: prefix is dropped: IC:30012345 submits 30012345.
            service.readCard("IC:" + type + "0012345");
            assertEquals(clockIn(type + "0012345"), script());
            stop();
        }
        controller = null;
    }

    @Test
    public void androidNfcTagIntent() {
        start("12", 1, null, null);
        // Tag id 04 A1 B2 C3 read little-endian is 0xC3B2A104 = 3283263748; newIntent delivers the
        // discovery to the running activity.
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, new int[0], new Bundle[0], 0);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals(clockIn("3283263748"), script());
    }

    /**
     * Sends one event per code with the given action and metaState 0, so a held Shift reaches the
     * activity only as its own key events.
     */
    private static void key(HomeActivity home, int action, int... codes) {
        for (int code : codes) {
            home.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, 1, 0)); // device 1: the scanner
        }
    }

    /**
     * One full press, down then up, for each code in order.
     */
    private static void type(HomeActivity home, int... codes) {
        for (int code : codes) {
            key(home, KeyEvent.ACTION_DOWN, code);
            key(home, KeyEvent.ACTION_UP, code);
        }
    }

    @Test
    public void qrScannerSubmitsTheCodeAndOnDgAlsoClocksIn() {
        for (String type : new String[]{"10", "12"}) {
            HomeActivity home = start(type, 1, null, null);
            // "0012Ab" and Enter, with Shift held for the A
            type(home, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
            key(home, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
            type(home, KeyEvent.KEYCODE_A);
            key(home, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
            type(home, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_ENTER);
            // Type 10 passes the whole code to eccCodeMatch; type 12 clocks in with 12Ab, the code
            // without its leading zeros.
            assertEquals("10".equals(type) ? "eccCodeMatch(\"0012Ab\");" : clockIn("12Ab"), script());
            stop();
        }
        controller = null;
    }

    @Test
    public void refreshBroadcastsSwitchInputAndRule() throws Exception {
        // Starts on type 12, rule 2 and no port, then stores type 10 and a new port file. The
        // refresh broadcast alone makes the board take the new settings, given a second of
        // main-looper time.
        start("12", 2, null, null);
        File port = folder.newFile();
        app.getSharedPreferences("class_brand", Context.MODE_PRIVATE).edit()
                .putString("factoryTypeKey", "10").putString("portKey", port.getPath()).commit();
        app.sendBroadcast(new Intent("action.refresh_port"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        write(port, "0A1B2C3D");
        // Rule 2 submits the four bytes as upper-case hex, unreversed.
        assertEquals(clockIn("0A1B2C3D"), awaitScript(clockIn("0A1B2C3D")));

        rule(1);
        write(port, "0A1B2C3D");
        // Under rule 1 the same bytes are reversed: 0x3D2C1B0A = 1026300682.
        assertEquals(clockIn("1026300682"), awaitScript(clockIn("1026300682")));
    }

    /** Switches the rule as the settings do: the shared cache is emptied. */
    private void rule(int rule) {
        // The broadcast carries the new rule, and idling delivers it on the main looper before the
        // next feed.
        app.sendBroadcast(new Intent("action.refresh_rule").putExtra("rule", rule));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What one chunk from a port submits ("" for nothing). */
    private String feed(int port, String hex) {
        return feed(port, HomeActivity.decodeHex(hex.toCharArray()));
    }

    private String feed(int port, byte[] bytes) {
        webView().evaluateJavascript("", null); // clears the last script
        // Calls onDataReceived directly on the test thread, so any submission is there when it
        // returns; no reader thread or port file is involved.
        controller.get().onDataReceived(bytes, bytes.length, port);
        // defaultString turns a null script into "", so nothing submitted compares as the empty
        // string.
        return StringUtils.defaultString(script());
    }

    @Test
    public void serialRulesDecodeWholeAndPiecedFrames() {
        start("12", 1, null, null);
        String reversed = clockIn("2018915346"); // 12345678 with its bytes reversed
        rule(1);
        // Rule 1 reverses the bytes of a chunk whatever its length, so three bytes give a
        // three-byte number.
        assertEquals(reversed, feed(1, "12345678"));
        assertEquals(clockIn("5649426"), feed(1, "123456")); // 0x563412
        rule(2);
        assertEquals(clockIn("0A1B2C3D"), feed(1, "0A1B2C3D"));
        rule(3);
        // Rule 3 keeps a partial frame: the first chunk submits nothing, and the second completes
        // 12345678, submitted reversed.
        assertEquals("", feed(1, "7F0A00900000"));
        assertEquals(reversed, feed(1, "0012345678"));
        rule(4);
        // Rule 4 collects ASCII digits across chunks: five submit nothing, and the next five
        // submit all ten as 1234567890.
        assertEquals("", feed(1, "12345".getBytes()));
        assertEquals(clockIn("1234567890"), feed(1, "67890".getBytes()));
        rule(5);
        assertEquals(clockIn("305419896"), feed(1, "7F0A009000000012345678")); // 0x12345678
        // A frame split after its header waits for the rest; 0x12345678 is submitted unreversed.
        assertEquals("", feed(1, "7F0A0090"));
        assertEquals(clockIn("305419896"), feed(1, "00000012345678"));
        rule(6);
        // Rule 6 pieces four bytes together: two give nothing, and two more complete 12345678,
        // submitted reversed.
        assertEquals("", feed(1, "1234"));
        assertEquals(reversed, feed(1, "5678"));
        rule(7); // each port has its own cache
        assertEquals("", feed(1, "55AA0000"));
        assertEquals("", feed(2, "AA551234"));
        // Port 1 completes its own frame, 0xFF10 = 65296, although port 2's half frame came in
        // between.
        assertEquals(clockIn("65296"), feed(1, "FF1000"));
        assertEquals(reversed, feed(2, "567800"));
        rule(8);
        // Rule 8 reads ASCII digits between 02 and 03, with CR LF before the end: 31 32 33 34 give
        // 1234.
        assertEquals(clockIn("1234"), feed(1, "02313233340D0A03"));
        rule(9);
        // Rule 9 holds 55 12345678 until the trailing 90 arrives.
        assertEquals("", feed(1, "5512345678"));
        assertEquals(reversed, feed(1, "90"));
        rule(10);
        // Rule 10 takes rule 8's frame arriving in two chunks.
        assertEquals("", feed(1, "0230313233"));
        assertEquals(clockIn("1234"), feed(1, "340D0A03"));
        rule(11);
        // Rule 11 takes ASCII digits ended by CR LF, with no 02 or 03 around them.
        assertEquals(clockIn("1234"), feed(1, "30313233340D0A"));
        rule(12);
        // Rule 12 accepts the rule 7 frame whole on port 2.
        assertEquals(clockIn("65296"), feed(2, "55AA0000FF1000"));
        rule(13);
        // Rule 13 pieces a 55AA frame together on one port and submits it reversed.
        assertEquals("", feed(1, "55AA1234"));
        assertEquals(reversed, feed(1, "567800"));
        rule(14);
        // Rule 14 submits 12345678 unreversed, as 0x12345678 = 305419896.
        assertEquals(clockIn("305419896"), feed(1, "02090112345678"));

        // a pending frame of one rule is dropped when the rule changes
        rule(3);
        assertEquals("", feed(1, "7F0A0090"));
        rule(13);
        // The whole rule 13 frame decodes on its own, so none of the pending rule 3 bytes were
        // left ahead of it.
        assertEquals(reversed, feed(1, "55AA1234567800"));
        // a frame that fails to parse submits nothing and empties the cache the next rule reads
        rule(3);
        assertEquals("", feed(1, "7F0A00907F7F7F7F12345678"));
        // The field is set directly rather than through rule(), whose broadcast would empty the
        // cache itself. That way only the failed parse can have emptied it, and 12345678 alone
        // decodes under rule 6.
        controller.get().rule = 6;
        assertEquals(reversed, feed(1, "12345678"));
    }
}
