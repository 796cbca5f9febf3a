/*
 * Sessions are keyed by handles counted up from 1, and SendTo reuses a handle only while the same
 * module object still answers to that DID. A module that has taken a new DID therefore gets a
 * fresh session. Closing or breaking a handle puts an empty marker frame into that session's
 * inbox, which a waiting RecvFrom turns into InvalidHandle or UserBreak. reset and DeInitialize
 * close every open session.
 */
package com.zalravo.shadows;

import com.jaldario.ppcs_api.NDT_API;
import com.jaldario.ppcs_api.st_NDT_NetInfo;
import com.zalravo.standin.StandInModule;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * STAND-IN for the P2P SDK's native library (NDT_API_PPCS), which cannot be had here. A
 * Robolectric shadow of the JNI wrapper that does the SDK's work against StandInModule: it must be
 * initialized first; SendTo opens (or reuses) a session to the module that answers to the DID and
 * hands it the frame; RecvFrom waits for the module's next frame on that session.
 */
@Implements(NDT_API.class)
public class ShadowNDT_API {
	private static final byte[] BREAK = new byte[0];
	private static final byte[] CLOSED = new byte[0];

	private static volatile boolean initialized;
	private static final AtomicInteger nextHandle = new AtomicInteger(1);
	private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

	private static class Session {
		final String did;
		final StandInModule module;
		final BlockingQueue<byte[]> inbox = new LinkedBlockingQueue<byte[]>();

		Session(String did, StandInModule module) {
			this.did = did;
			this.module = module;
		}
	}

	@Resetter
	public static void reset() {
		initialized = false;
		for (Integer handle : sessions.keySet()) {
			NDT_PPCS_CloseHandle(handle);
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/** how many sessions are open now */
	public static int openSessions() {
		return sessions.size();
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	public static String NDT_PPCS_GetAPIVersion(int[] Version) {
		Version[0] = 0x03050000;
		return "stand-in 3.5.0";
	}

	@Implementation
	public static int NDT_PPCS_Initialize(String InitString, int PortNo, String DIDString, String AES128Key) {
		if (initialized) {
			return NDT_API.NDT_ERROR_AlreadyInitialized;
		}
		initialized = true;
		return NDT_API.NDT_ERROR_NoError;
	}

	@Implementation
	public static int NDT_PPCS_DeInitialize() {
		if (!initialized) {
			return NDT_API.NDT_ERROR_NotInitialized;
		}
		reset();
		return NDT_API.NDT_ERROR_NoError;
	}

	@Implementation
	public static int NDT_PPCS_NetworkDetect(st_NDT_NetInfo NDTNetInfo, int TimeOut_ms) {
		return initialized ? NDT_API.NDT_ERROR_NoError : NDT_API.NDT_ERROR_NotInitialized;
	}

	@Implementation
	public static synchronized int NDT_PPCS_SendTo(String DID, byte[] Data, int Size, int IsSendACK) {
		if (!initialized) {
			return NDT_API.NDT_ERROR_NotInitialized;
		}
		if (Data == null || Size <= 0 || Size > Data.length) {
			return NDT_API.NDT_ERROR_InvalidDataOrSize;
		}
		StandInModule module = StandInModule.find(DID);
		if (module == null) {
			return NDT_API.NDT_ERROR_NoPushServerKnowDevice;
		}
		int handle = -1;
		for (Map.Entry<Integer, Session> entry : sessions.entrySet()) {
			if (entry.getValue().did.equals(DID) && entry.getValue().module == module) {
				handle = entry.getKey();
			}
		}
		if (handle < 0) {
			handle = nextHandle.getAndIncrement();
			Session session = new Session(DID, module);
			sessions.put(handle, session);
			module.link(session.inbox);
		}
		byte[] frame = new byte[Size];
		System.arraycopy(Data, 0, frame, 0, Size);
		module.receive(frame, sessions.get(handle).inbox);
		return handle;
	}

	@Implementation
	public static int NDT_PPCS_RecvFrom(int DeviceHandle, byte[] Data, int[] Size, int TimeOut_ms) {
		Session session = sessions.get(DeviceHandle);
		if (session == null) {
			return NDT_API.NDT_ERROR_InvalidHandle;
		}
		byte[] frame;
		try {
			frame = session.inbox.poll(TimeOut_ms, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return NDT_API.NDT_ERROR_UserBreak;
		}
		if (frame == null) {
			return NDT_API.NDT_ERROR_TimeOut;
		}
		if (frame == BREAK) {
			return NDT_API.NDT_ERROR_UserBreak;
		}
		if (frame == CLOSED) {
			return NDT_API.NDT_ERROR_InvalidHandle;
		}
		int n = Math.min(frame.length, Math.min(Size[0], Data.length));
		System.arraycopy(frame, 0, Data, 0, n);
		Size[0] = n;
		return NDT_API.NDT_ERROR_NoError;
	}

	@Implementation
	public static int NDT_PPCS_CloseHandle(int Handle) {
		Session session = sessions.remove(Handle);
		if (session == null) {
			return NDT_API.NDT_ERROR_InvalidHandle;
		}
		session.module.unlink(session.inbox);
		session.inbox.offer(CLOSED);
		return NDT_API.NDT_ERROR_NoError;
	}

	@Implementation
	public static int NDT_PPCS_RecvFrom_Break(int DeviceHandle) {
		Session session = sessions.get(DeviceHandle);
		if (session == null) {
			return NDT_API.NDT_ERROR_InvalidHandle;
		}
		session.inbox.offer(BREAK);
		return NDT_API.NDT_ERROR_NoError;
	}

	@Implementation
	public static int NDT_PPCS_SendTo_Break(String DID) {
		return initialized ? NDT_API.NDT_ERROR_NoError : NDT_API.NDT_ERROR_NotInitialized;
	}
}
