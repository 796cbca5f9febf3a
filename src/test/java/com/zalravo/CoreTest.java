/*
 * Drives IotManager and BaseActivity's frame builders against StandInModule under Robolectric,
 * with NDT_API shadowed and TestSupport.reset run before and after each test. A Listener
 * registered in setUp records what IotManager reports, and tests poll it with waitFor because the
 * reports arrive asynchronously. Tests that need a session initialize the SDK and log in first;
 * the resend tests start with the SDK down, so login frames go unanswered.
 */
package com.zalravo;

import static com.zalravo.TestSupport.module;
import static com.zalravo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jaldario.ppcs_api.IotSDK;
import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.activity.BaseActivity;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.service.ZalraVoService;
import com.zalravo.shadows.ShadowNDT_API;
import com.zalravo.standin.StandInModule;
import com.zalravo.util.FileHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The P2P SDK coming up, IotManager's login, commands, status frames and exit, and FileHelper's picture file. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/** BaseActivity's frame builders, as the screens call them. */
	static class Frames extends BaseActivity {
		/**
		 * Subclasses BaseActivity only to reach its frame builders; the passwd set here is what
		 * serial frames carry.
		 */
		Frames(String passwd) {
			model = new DeviceModel();
			model.setPasswd(passwd);
		}

		byte[] login(String passwd) {
			return getLoginByte(passwd);
		}

		byte[] serial(byte[] payload) {
			return serialCmd(payload);
		}

		byte[] heart() {
			return heartCmd();
		}

		byte[] wifi(String ssid, String pwd) {
			return setWifiCmd(ssid.getBytes(), pwd.getBytes());
		}

		byte[] did(String did) {
			return setDidCmd(did);
		}

		byte[] passwd(String passwd) {
			return setPasswdCmd(passwd);
		}
	}

	static class Listener implements IotManager.IotDataChangeListener {
		/**
		 * Thread-safe lists, since IotManager calls back from its own threads while the test
		 * thread reads them.
		 */
		final List<Integer> live = new CopyOnWriteArrayList<Integer>();
		final List<int[]> clicks = new CopyOnWriteArrayList<int[]>();
		final List<byte[]> data = new CopyOnWriteArrayList<byte[]>();
		final List<Boolean> relogins = new CopyOnWriteArrayList<Boolean>();

		public void recvData(byte[] d) {
			data.add(d);
		}

		public void clickEvent(int handle, int eventId) {
			clicks.add(new int[] { handle, eventId });
		}

		public void onLiveStatus(int result) {
			live.add(result);
		}

		public void reLogin() {
			relogins.add(true);
		}

		/**
		 * First received frame whose 16-bit command at offset 2 matches, or null while none has
		 * arrived.
		 */
		byte[] frame(int cmd) {
			for (byte[] d : data) {
				if (u16(d, 2) == cmd) {
					return d;
				}
			}
			return null;
		}
	}

	private IotManager manager;
	private Listener listener;
	private StandInModule module;

	@Before
	public void setUp() {
		TestSupport.reset();
		module = module("ZLV-000001-ABCDE", "pw1", 1);
		manager = IotManager.getIotManager(RuntimeEnvironment.getApplication());
		listener = new Listener();
		manager.registerListener(listener);
	}

	@After
	public void tearDown() {
		TestSupport.reset();
	}

	static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
	}

	private int login(String did, String passwd) {
		manager.login(did, new Frames(passwd).login(passwd));
		// The first live status is the session handle, or a negative code when login fails.
		waitFor(5000, () -> !listener.live.isEmpty());
		return listener.live.get(0);
	}

	@Test
	public void startingTheServiceInitializesTheSdk() {
		// Until the service has run, sends fail with NotInitialized; creating ZalraVoService
		// brings the SDK up, which the test awaits through the shadow.
		assertEquals(NDT_API.NDT_ERROR_NotInitialized, IotSDK.sendTo(module.did(), new byte[96], 96, 0));
		Robolectric.buildService(ZalraVoService.class).create();
		waitFor(5000, ShadowNDT_API::isInitialized);
		assertTrue(IotSDK.sendTo(module.did(), new byte[96], 96, 0) > 0);
	}

	@Test
	public void loginReportsTheHandleOrWhyNot() {
		IotSDK.initialize("init", 0, null, "key");
		assertTrue(login(module.did(), "pw1") >= 0);

		listener.live.clear();
		module("ZLV-000002-ABCDE", "pw2", 2);
		// A known module with a wrong password gives -200; an unknown DID gives some negative
		// value.
		assertEquals(-200, login("ZLV-000002-ABCDE", "wrong"));

		listener.live.clear();
		assertTrue(login("ZLV-999999-NOONE", "pw1") < 0);
	}

	@Test
	public void commandReachesTheModuleAndIsAcknowledged() {
		IotSDK.initialize("init", 0, null, "key");
		login(module.did(), "pw1");
		byte[] payload = { 0x71, 0x01, 0x02, 0, 0, 0, 0, 0x5A };
		// The event id 4711 comes back in clickEvent with a non-negative handle, and the module
		// receives the payload unchanged.
		manager.sendCmd(module.did(), new Frames("pw1").serial(payload), 4711);
		waitFor(5000, () -> !listener.clicks.isEmpty());
		assertTrue(listener.clicks.get(0)[0] >= 0);
		assertEquals(4711, listener.clicks.get(0)[1]);
		assertArrayEquals(payload, module.serialPayloads().get(0));
	}

	@Test
	public void statusFramesAndHeartbeatRepliesReachTheListener() {
		IotSDK.initialize("init", 0, null, "key");
		login(module.did(), "pw1");
		module.push(0x71, 0x11, 0x22, 0, 0, 0, 0, 0x5A);
		waitFor(5000, () -> listener.frame(0x0108) != null);
		byte[] status = listener.frame(0x0108);
		// The pushed payload arrives wrapped in a 0x0108 frame: 0x415A at offset 0, length 8 at
		// offset 4 and the payload from offset 24, so its second byte 0x11 sits at 25.
		assertEquals(0x415A, u16(status, 0));
		assertEquals(8, u16(status, 4));
		assertEquals(0x11, status[25]);

		manager.sendHeartCmd(module.did(), new Frames("pw1").heart(), 123456789);
		waitFor(5000, () -> listener.frame(0x010D) != null);
		assertEquals(0, listener.frame(0x010D)[24]);
	}

	@Test
	public void frameBuildersLayOutHeaderPasswordPayloadAndSequence() {
		Frames frames = new Frames("pw1");
		// Each builder uses the counter and then advances it: login carries 7 in its last two
		// bytes, and the serial frame built after it carries 8.
		BaseActivity.sequenceNumber = 7;
		byte[] login = frames.login("secret");
		// Every frame is 96 bytes: 0x415A at 0, command at 2, length at 4, zero-padded password
		// from 8, payload from 24 and sequence at 94.
		assertEquals(96, login.length);
		assertEquals(0x415A, u16(login, 0));
		assertEquals(0x0101, u16(login, 2));
		assertEquals(0x0020, u16(login, 4));
		assertEquals(0x750A, u16(login, 6));
		assertEquals("secret", new String(login, 8, 6));
		assertEquals(0, login[14]);
		assertEquals(7, u16(login, 94));

		byte[] serial = frames.serial(new byte[] { 0x71, 0x05 });
		assertEquals(0x0106, u16(serial, 2));
		assertEquals(8, u16(serial, 4));
		assertEquals("pw1", new String(serial, 8, 3));
		assertEquals(0x05, serial[25]);
		assertEquals(8, u16(serial, 94));

		assertEquals(0x010D, u16(frames.heart(), 2));

		byte[] wifi = frames.wifi("home", "secret");
		assertEquals(0x0102, u16(wifi, 2));
		// The SSID starts at 24 and the Wi-Fi password at 56, 32 bytes further on.
		assertEquals("home", new String(wifi, 24, 4));
		assertEquals("secret", new String(wifi, 56, 6));

		byte[] did = frames.did("NEW-DID");
		assertEquals(0x0104, u16(did, 2));
		assertEquals("NEW-DID", new String(did, 24, 7));
		assertEquals(0x010A, u16(frames.passwd("np"), 2));
		assertEquals("np", new String(frames.passwd("np"), 24, 2));
	}

	@Test
	public void unansweredLoginIsResentWithANewSequenceThenAsksForRelogin() {
		BaseActivity.sequenceNumber = 1;
		// With no SDK up no login can be answered, so IotManager resends this same array with new
		// sequence numbers, then calls reLogin and reports no live status. The array ends with the
		// counter's low 16 bits, which shows the resends renumbered it in place.
		byte[] frame = new Frames("pw1").login("pw1");
		manager.login(module.did(), frame);
		waitFor(8000, () -> !listener.relogins.isEmpty());
		TestSupport.settle(200);
		assertTrue(listener.live.isEmpty());
		assertEquals(BaseActivity.sequenceNumber & 0xFFFF, u16(frame, 94));
		assertEquals(0, u16(frame, 62));
	}

	@Test
	public void loginAnsweredOnItsLastResendIsReported() {
		byte[] frame = new Frames("pw1").login("pw1");
		int sequence = BaseActivity.sequenceNumber;
		manager.login(module.did(), frame);
		// each resend takes the next sequence number: the SDK comes up after the second
		waitFor(5000, () -> BaseActivity.sequenceNumber == sequence + 2);
		TestSupport.settle(200);
		// Because the SDK comes up only now, only the last resend can be answered, and that answer
		// must be reported as a positive handle with no relogin.
		IotSDK.initialize("init", 0, null, "key");
		waitFor(8000, () -> !listener.live.isEmpty());
		assertTrue(listener.live.get(0) > 0);
		assertTrue(listener.relogins.isEmpty());
	}

	@Test
	public void pictureThatCannotBeWrittenHasNoPath() {
		// Storage reports mounted, so savePicture gets as far as writing into a folder that does
		// not exist, and it must return null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		assertNull(FileHelper.savePicture(bitmap, "no-such-folder/picture.jpg"));
	}

	@Test
	public void commandToAModuleThatStoppedAnsweringAsksForRelogin() {
		IotSDK.initialize("init", 0, null, "key");
		login(module.did(), "pw1");
		// Resetting StandInModule leaves the logged-in module silent, so the unacknowledged
		// command must end in reLogin with no clickEvent.
		StandInModule.reset();
		manager.sendCmd(module.did(), new Frames("pw1").serial(new byte[] { 0x71 }), 4711);
		waitFor(8000, () -> !listener.relogins.isEmpty());
		assertTrue(listener.clicks.isEmpty());
	}

	@Test
	public void exitClosesTheSession() {
		IotSDK.initialize("init", 0, null, "key");
		int handle = login(module.did(), "pw1");
		manager.exit(module.did(), handle, listener);
		// recvFrom on the old handle returning InvalidHandle shows that exit closed the session;
		// the module must also have received frames by then.
		waitFor(5000, () -> IotSDK.recvFrom(handle, new byte[8], new int[] { 8 }, 0) == NDT_API.NDT_ERROR_InvalidHandle);
		assertFalse(module.received().isEmpty());
	}
}
