/*
 * Process-wide singleton that passes calls to one AlarmPostClient, whose queue timer starts when
 * the enum constant is initialized.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.service;

import com.huawei.gtscloud.alarmsdk.alarmsender.entity.Alarm;

public enum AlarmSendClient {
	INSTANCE;

	private AlarmPostClient alarmPostClient = new AlarmPostClient();

	public int sendAlarmSync(Alarm alarm) {
		return alarmPostClient.sendAlarmSync(alarm);
	}

	public int submitAlarm(Alarm alarm) {
		return alarmPostClient.submitAlarm(alarm);
	}

}
