/*
 * Robolectric tests of the board SDK: NFC card delivery and logging, screen settings, Wi-Fi and
 * wired MAC addresses, Ethernet address details and the log manager. Each test gets objects from
 * the SDK's static factories, drives the board services from the test and checks what the SDK
 * reports. The Ethernet and log parts first install their own system service and content provider
 * in the application, since the SDK reads through them.
 */
package android.lamy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.lamy.baseservice.NativeNfcService;
import android.lamy.display.screen.Screen;
import android.lamy.display.screen.ScreenParameter;
import android.lamy.display.screen.ScreenRotation;
import android.lamy.log.LamyLogBean;
import android.lamy.log.LamyLogManager;
import android.lamy.net.eth.EthInfo;
import android.lamy.net.wifi.Wifi;
import android.lamy.net.wired.Wired;
import android.lamy.nfc.Nfc;
import android.net.EthernetManager;
import android.net.IEthernetManager;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.Uri;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The DH board's SDK against the board's stand-in services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LamyTest {

    @Test
    public void nfcReaderDeliversCardToItsListener() throws Exception {
        final List<byte[]> cards = new ArrayList<>();
        Nfc nfc = Nfc.getNfc(0);
        // The lambda keeps each card's data bytes; setDataListener must report success for the
        // test to go on.
        assertTrue(nfc.setDataListener((type, sectorNo, data) -> cards.add(data)));
        assertTrue(nfc.startResetCard());
        byte[] card = {0x0A, 0x1B, 0x2C, 0x3D};
        NativeNfcService.getService().putCard(0, card);
        // A card on reader 1 must not reach the listener set on reader 0, which is why exactly one
        // card is expected.
        NativeNfcService.getService().putCard(1, new byte[]{1, 2, 3, 4});
        assertEquals(1, cards.size());
        assertArrayEquals(card, cards.get(0));
    }

    @Test
    public void failedNfcAuthKeepsTheKeyOutOfTheLog() {
        assertFalse(Nfc.getNfc(2).auth(1, 0, new byte[]{0x11, 0x22, 0x33})); // no reader 2
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LamyNfc");
        // The last entry under tag LamyNfc must be exactly this text, so any key bytes appended to
        // the message would fail the test.
        assertEquals("auth sector(1) failed", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void screenNetAndLogApisRunAgainstTheBoard() throws Exception {
        Screen screen = Screen.getScreen(0);
        // Only screen 0 exists; other indexes give null.
        assertNull(Screen.getScreen(1));
        assertTrue(screen.setRotation(ScreenRotation.D_90));
        assertEquals(ScreenRotation.D_90, screen.getRotation());
        // The unknown rotation value is refused.
        assertFalse(screen.setRotation(ScreenRotation.D_Unknow));
        assertTrue(screen.turnOffBackLight());
        assertEquals(Screen.BackLightState.OFF, screen.getBackLightState());
        ScreenParameter p = new ScreenParameter();
        p.contrast = 49;
        assertTrue(screen.setParameter(p));
        assertEquals(49, screen.getParameter().contrast);
        assertEquals(-1, screen.getFirmwareVersion());

        assertNull(Wifi.getWifi(10));
        assertTrue(Wifi.getWifi(0).setMacAddress("02:00:00:00:00:01"));
        assertEquals("02:00:00:00:00:01", Wifi.getWifi(0).getMacAddress());
        // No MAC is set on the wired interface in this test, so null is expected.
        assertNull(Wired.getWired(0).getMacAddress());

        StaticIpConfiguration ip = new StaticIpConfiguration.Builder()
                .setIpAddress(new LinkAddress(InetAddresses.parseNumericAddress("10.1.2.20"), 22))
                .setGateway(InetAddresses.parseNumericAddress("10.1.0.1")).build();
        final IpConfiguration config = new IpConfiguration(IpConfiguration.IpAssignment.STATIC,
                IpConfiguration.ProxySettings.NONE, ip, null);
        // A dynamic proxy answers every IEthernetManager call: the static configuration when the
        // first argument is "eth0", null otherwise.
        IEthernetManager service = (IEthernetManager) Proxy.newProxyInstance(
                IEthernetManager.class.getClassLoader(), new Class<?>[]{IEthernetManager.class},
                (proxy, method, args) -> "eth0".equals(args[0]) ? config : null);
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the name "ethernet" so that lookups of that service in the app get this
        // manager.
        shadowOf(app).setSystemService("ethernet", new EthernetManager(app, service));
        EthInfo eth = new EthInfo(app);
        assertEquals("10.1.2.20", eth.getEthInfoIpAddress());
        assertEquals("255.255.252.0", eth.getEthInfoNetmask());
        assertEquals("10.1.0.1", eth.getEthInfoGateway());

        // Registers LogProvider under the authority "DHLogs", which the log manager writes to and
        // reads from.
        Robolectric.setupContentProvider(LogProvider.class, "DHLogs");
        // An empty user and no IP argument; the asserts below expect them read back as "System"
        // and "local".
        LamyLogManager.makeLog(app, "", "door opened", 2);
        LamyLogManager.makeLog(app, "admin", "settings saved", "10.1.2.9", 5);
        List<LamyLogBean> logs = LamyLogManager.findLogsByCategory(app, 2);
        assertEquals(1, logs.size());
        assertEquals("System", logs.get(0).getUser());
        assertEquals("local", logs.get(0).getIp());
        // findLogs without a category returns both rows.
        assertEquals(2, LamyLogManager.findLogs(app).size());
    }

    /** The host's DHLogs provider: keeps the rows inserted, answers all or one category. */
    public static class LogProvider extends ContentProvider {
        private static final String[] COLUMNS = {"user", "content", "ip", "record_time", "category_id"};
        /**
         * Rows live in memory in this provider instance, in insertion order, and are kept until it
         * is discarded.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (ContentValues row : rows) {
                // Any non-null selection is treated as a category filter: its text is ignored, and
                // only args[0] is compared with the row's category_id string.
                if (selection == null || row.getAsString("category_id").equals(args[0])) {
                    Object[] values = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        // A column missing from the inserted values comes out as null.
                        values[i] = row.get(COLUMNS[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update do nothing: no type, and zero rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
