package com.zalravo.model;

/**
 * One frame queued for IotManager's send thread: the device, the bytes, and the event id echoed
 * back to the listeners in clickEvent.
 */
public class CmdModel {
	private String did;
	private byte[] data;
	private int event_id;
	private int cmd;

	public CmdModel(String did, byte[] data, int event_id) {
		this.did = did;
		this.data = data;
		this.event_id = event_id;
	}

	public String getDid() {
		return did;
	}

	public byte[] getData() {
		return data;
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
}
