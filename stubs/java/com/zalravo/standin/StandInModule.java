package com.zalravo.standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for a real Wi-Fi module and the appliance behind it (no hardware here). Modules are
 * added by code (tests, or whoever drives a run); each is either on the LAN, where the search
 * finds it, or waiting to be provisioned, until esptouch hands it the router's SSID and password.
 * It answers the frames the app sends as the app reads them: start 0x415A, cmd, len, end 0x750A,
 * password at 8, result or payload at 24. It keeps no appliance state: appliance status reaches
 * the app only when push() is called, as the appliance would send it.
 */
public class StandInModule {
	private static final List<StandInModule> MODULES = new CopyOnWriteArrayList<StandInModule>();

	public static final int CMD_LOGIN = 0x0101;
	public static final int CMD_SET_WIFI = 0x0102;
	public static final int CMD_SET_DID = 0x0104;
	public static final int CMD_SERIAL = 0x0106;
	public static final int CMD_STATUS = 0x0108;
	public static final int CMD_SET_PWD = 0x010A;
	public static final int CMD_HEART = 0x010D;

	private volatile String did;
	private volatile String password;
	private final int type;
	private final String name;
	private final String mac;
	private final String ip;
	private final int port;
	private volatile boolean onLan;
	private volatile String ssid;
	private volatile String wifiPassword;
	/** every frame the app sent to this module, in order */
	private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	/** the open sessions' inboxes: where answers and pushed status frames go */
	private final List<BlockingQueue<byte[]>> links = new CopyOnWriteArrayList<BlockingQueue<byte[]>>();

	private StandInModule(String did, String password, int type, String name, String mac, String ip, int port,
			boolean onLan) {
		this.did = did;
		this.password = password;
		this.type = type;
		this.name = name;
		this.mac = mac;
		this.ip = ip;
		this.port = port;
		this.onLan = onLan;
	}

	public static StandInModule add(String did, String password, int type, String name, String mac, String ip,
			int port, boolean onLan) {
		StandInModule module = new StandInModule(did, password, type, name, mac, ip, port, onLan);
		MODULES.add(module);
		return module;
	}

	public static void reset() {
		MODULES.clear();
	}

	/** the module that answers to this DID now, or null */
	public static StandInModule find(String did) {
		for (StandInModule module : MODULES) {
			if (module.did.equals(did)) {
				return module;
			}
		}
		return null;
	}

	public static List<StandInModule> all() {
		return new ArrayList<StandInModule>(MODULES);
	}

	public synchronized void link(BlockingQueue<byte[]> inbox) {
		links.add(inbox);
	}

	public synchronized void unlink(BlockingQueue<byte[]> inbox) {
		links.remove(inbox);
	}

	/** Takes a frame from the app and answers it through the session that sent it. */
	public synchronized void receive(byte[] frame, BlockingQueue<byte[]> from) {
		received.add(frame.clone());
		if (frame.length < 24 || u16(frame, 0) != 0x415A || u16(frame, 6) != 0x750A) {
			return;
		}
		int cmd = u16(frame, 2);
		byte result = 0;
		if (cmd == CMD_LOGIN) {
			result = text(frame, 8, 16).equals(password) ? 0 : (byte) 0xFF;
		} else if (cmd == CMD_SET_WIFI) {
			ssid = text(frame, 24, 32);
			wifiPassword = text(frame, 56, 32);
		} else if (cmd == CMD_SET_DID) {
			did = text(frame, 24, 64);
		} else if (cmd == CMD_SET_PWD) {
			password = text(frame, 24, 64);
		} else if (cmd != CMD_SERIAL && cmd != CMD_HEART) {
			return;
		}
		from.offer(frame(cmd, new byte[] { result }));
	}

	/** Sends a status frame (cmd 0x0108) with these payload bytes to every open session. */
	public synchronized void push(int... payload) {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = (byte) payload[i];
		}
		for (BlockingQueue<byte[]> inbox : links) {
			inbox.offer(frame(CMD_STATUS, bytes));
		}
	}

	/** The router's SSID and password reach a module that waits to be provisioned: it joins the LAN. */
	public synchronized boolean provision(String ssid, String bssid, String password) {
		if (onLan) {
			return false;
		}
		this.ssid = ssid;
		this.wifiPassword = password;
		onLan = true;
		return true;
	}

	/** the 8-byte serial payloads (cmd 0x0106) the app sent, in order */
	public List<byte[]> serialPayloads() {
		List<byte[]> payloads = new ArrayList<byte[]>();
		for (byte[] frame : received) {
			if (frame.length >= 32 && u16(frame, 2) == CMD_SERIAL) {
				byte[] payload = new byte[8];
				System.arraycopy(frame, 24, payload, 0, 8);
				payloads.add(payload);
			}
		}
		return payloads;
	}

	public List<byte[]> received() {
		return new ArrayList<byte[]>(received);
	}

	public String did() {
		return did;
	}

	public String password() {
		return password;
	}

	public int type() {
		return type;
	}

	public String name() {
		return name;
	}

	public String mac() {
		return mac;
	}

	public String ip() {
		return ip;
	}

	public int port() {
		return port;
	}

	public boolean isOnLan() {
		return onLan;
	}

	public String ssid() {
		return ssid;
	}

	public String wifiPassword() {
		return wifiPassword;
	}

	static byte[] frame(int cmd, byte[] payload) {
		byte[] frame = new byte[96];
		put16(frame, 0, 0x415A);
		put16(frame, 2, cmd);
		put16(frame, 4, payload.length);
		put16(frame, 6, 0x750A);
		System.arraycopy(payload, 0, frame, 24, Math.min(payload.length, 64));
		return frame;
	}

	private static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
	}

	private static void put16(byte[] b, int at, int value) {
		b[at] = (byte) value;
		b[at + 1] = (byte) (value >> 8);
	}

	private static String text(byte[] b, int at, int max) {
		int end = at;
		while (end < at + max && end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, at, end - at, Charset.defaultCharset());
	}
}
