package com.espressif.iot.esptouch;

import android.content.Context;

import com.zalravo.standin.StandInModule;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Espressif's esptouch library (not on Maven Central). Instead of broadcasting the
 * SSID and password, it hands them to the stand-in modules that wait to be provisioned; each one
 * that takes them joins the LAN and answers with its MAC (as BSSID) and IP. With none, the result
 * is one failed answer, as the library gives.
 */
public class EsptouchTask implements IEsptouchTask {
	private final String apSsid;
	private final String apBssid;
	private final String apPassword;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		this.apSsid = apSsid;
		this.apBssid = apBssid;
		this.apPassword = apPassword;
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		for (StandInModule module : StandInModule.all()) {
			if (results.size() >= expectTaskResultCount) {
				break;
			}
			if (module.provision(apSsid, apBssid, apPassword)) {
				results.add(new Result(true, module.mac(), address(module.ip())));
			}
		}
		if (results.isEmpty()) {
			results.add(new Result(false, null, null));
		}
		return results;
	}

	private static InetAddress address(String ip) {
		try {
			return InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	private static class Result implements IEsptouchResult {
		private final boolean suc;
		private final String bssid;
		private final InetAddress inetAddress;

		Result(boolean suc, String bssid, InetAddress inetAddress) {
			this.suc = suc;
			this.bssid = bssid;
			this.inetAddress = inetAddress;
		}

		@Override
		public boolean isSuc() {
			return suc;
		}

		@Override
		public String getBssid() {
			return bssid;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public InetAddress getInetAddress() {
			return inetAddress;
		}
	}
}
