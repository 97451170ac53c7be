/*
 * Tests the RMS helpers against an in-memory record store that is set up again before each test.
 * Every check goes through RMS's own save, load, delete and clear calls. GameSettings.save is read
 * back byte by byte, so the test also pins down its record layout.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

// The saved-data rules the settings, login and server-list jobs rest on: a key never saved loads
// as nothing (null / -1), a later save replaces the earlier one, and deleted keys load as nothing.
public class RMSTest {

    @Before
    public void freshRecordStores() {
        // A new MemoryRecordStoreManager for each test keeps keys saved by one test from showing
        // up in the next.
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        // the host's side of javax.microedition.rms, as MicroEmulator hands it to a running MIDlet
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            // Only the record store manager is real; the other members return null, false or 0, or
            // do nothing.
            public RecordStoreManager getRecordStoreManager() { return stores; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 0; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    @Test
    public void keyNeverSavedLoadsAsNothing() {
        assertNull(RMS.loadRMS("none"));
        assertEquals(-1, RMS.loadRMSInt("none"));
        assertNull(RMS.loadRMSString("none"));
    }

    @Test
    public void laterSaveReplacesEarlierOne() {
        RMS.saveRMSInt("mode", 1);
        // Saving 0 after 1 checks a replacement, and 0 can't be mistaken for the -1 of a missing
        // key.
        RMS.saveRMSInt("mode", 0);
        RMS.saveRMSString("name", "first");
        RMS.saveRMSString("name", "second");
        RMS.saveRMS("list", new byte[] {1, 2, 3});
        // A shorter array after a longer one: the load must give exactly one byte, so no tail of
        // the old record may survive.
        RMS.saveRMS("list", new byte[] {4});
        assertEquals(0, RMS.loadRMSInt("mode"));
        assertEquals("second", RMS.loadRMSString("name"));
        assertArrayEquals(new byte[] {4}, RMS.loadRMS("list"));
    }

    // SettingsForm3's settings (GameSettings) are saved as one record, field by field.
    @Test
    public void gameSettingsAreSavedAsOneRecord() throws Exception {
        GameSettings.volume = 7;
        GameSettings.pageValues = new int[] {1, 2};
        GameSettings.headerText = "head";
        GameSettings.title = "title";
        GameSettings.footerText = "foot";
        GameSettings.interval = 5000L;
        GameSettings.save();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RMS.loadRMS("GameSettings")));
        // Read in order: a boolean, volume 7, another boolean, then the array as its length 2
        // followed by 1 and 2.
        assertEquals(false, in.readBoolean());
        assertEquals(7, in.readInt());
        assertEquals(false, in.readBoolean());
        assertEquals(2, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(2, in.readInt());
        // Skips 11 bytes whose values this test neither sets nor checks.
        in.skipBytes(4 + 4 + 3);
        assertEquals("head", in.readUTF());
        assertEquals("title", in.readUTF());
        assertEquals("foot", in.readUTF());
        assertEquals(5000L, in.readLong());
        // Nothing follows the interval, so the record ends there.
        assertEquals(0, in.available());
    }

    @Test
    public void deletedKeysLoadAsNothing() {
        RMS.saveRMSString("name", "x");
        RMS.saveRMSInt("mode", 2);
        // The image is saved under key "7" and is read back by the plain loadRMS below.
        RMS.saveRMSImage("7", new byte[] {9});
        RMS.deleteRecord("name");
        assertNull(RMS.loadRMSString("name"));
        // Deleting "name" leaves "mode" in place.
        assertEquals(2, RMS.loadRMSInt("mode"));
        // clearRMS removes every key, the image included.
        RMS.clearRMS();
        assertEquals(-1, RMS.loadRMSInt("mode"));
        assertNull(RMS.loadRMS("7"));
    }
}
