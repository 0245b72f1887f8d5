package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 考勤设备状态列表
 */
public class ResponseDeviceState extends ResponseJSON {

	private ArrayList<DeviceState> Data;

	public ArrayList<DeviceState> getData() {
		return Data;
	}

	public class DeviceState {
		private int MachineID; // 设备ID
		private String MachineName; // 设备名称
		private int Status; // 1 运行正常，其他 异常

		public int getMachineID() {
			return MachineID;
		}

		public String getMachineName() {
			return MachineName;
		}

		public int getStatus() {
			return Status;
		}
	}
}
