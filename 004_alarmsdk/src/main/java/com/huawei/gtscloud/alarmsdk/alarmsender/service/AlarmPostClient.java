/*
 * Posts alarms as JSON over HTTPS to the configured alarm center, either at once on the caller's
 * thread or through an in-memory queue that a timer drains. Both paths build the body through
 * AlarmProcessor and then call invokeAlarmTransfer, which takes a cached token from getToken and
 * returns 0 on success or a negative code. When a send fails, the synchronous path retries a fixed
 * number of times, while the queued path keeps retrying for a fixed span on the timer thread.
 * Public methods return 0 or a negative code instead of throwing, and both need ConfigParser to be
 * initialized first.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.Alarm;
import com.huawei.gtscloud.alarmsdk.alarmsender.exception.ParamErrorException;
import com.huawei.gtscloud.alarmsdk.util.ParamUtils;
import com.huawei.gtscloud.alarmsdk.util.SignerTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmPostClient extends TimerTask {
	private static final Logger logger = LoggerFactory.getLogger(AlarmPostClient.class);
	private static final int ALARM_QUEUE_LIMIT = 1000;
	private static final int ALARM_TIMER_INTERVAL = 2000;
	private static final int ALARM_TIMER_DELAY = 10000;
	/**
	 * Token lifetime in hours; getToken multiplies it by MILLIS_IN_ONE_HOUR, giving 6 × 3,600,000
	 * = 21,600,000 ms.
	 */
	private static final long TOCKEN_REFRESH_INTERVAL = 6;
	private static final long MILLIS_IN_ONE_HOUR = 60 * 60 * 1000L;
	private static final long ALARM_FAIL_RETRY_INTERVAL = 10000;
	/**
	 * Queued retries wait 10 s between attempts for up to 1,800,000 ms (30 min), which is about
	 * 180 attempts for one alarm.
	 */
	private static final long ALARM_FAIL_RETRY_TOTAL = 1800000;
	/**
	 * Synchronous retries: up to three more attempts after the first failure, each followed by a
	 * 10 s sleep.
	 */
	private static final long ALARM_FAIL_RETRY_TIMES = 3;
	private static final String ALARM_URI_PATH = "/rest/plat/fmrecv/v2/alarms";

	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Read and written only inside the synchronized getToken; null means no token has been fetched
	 * yet.
	 */
	private String globalToken = null;
	private long lastRefreshMillis = 0L;
	/**
	 * Holds finished JSON bodies, not Alarm objects, so conversion errors surface in submitAlarm
	 * and not on the timer thread.
	 */
	private BlockingQueue<String> alarmQueue = new LinkedBlockingQueue<String>();
	/**
	 * Timer(String) starts a non-daemon thread named AlarmTimer as soon as the instance is built.
	 */
	private Timer timer = new Timer("AlarmTimer");

	AlarmPostClient() {
		// The first drain runs 10 s after construction, then 2 s after the previous run ends; a
		// long run delays the next one and never overlaps it.
		timer.schedule(this, ALARM_TIMER_DELAY, ALARM_TIMER_INTERVAL);
	}

	@Override
	public void run() {
		periodTransfer();
	}

	private void periodTransfer() {
		// Keeps polling until the queue is empty, so alarms submitted during a drain go out in the
		// same run; a failed alarm holds the loop for its whole retry span before the next one is
		// taken.
		while (alarmQueue.size() > 0) {
			String alarm = alarmQueue.poll();
			if (null == alarm) {
				logger.error("get alarm from queue is null");
				continue;
			}
			long resultValue = invokeAlarmTransfer(alarm);
			if (0 != resultValue) {
				retrySendAlarmPeriod(alarm);
			}
		}
	}

	/**
	 * Returns 0 only for HTTP 200, -1004 when no token can be obtained, and -1 for any other
	 * status or any exception, which is logged and not rethrown.
	 */
	private int invokeAlarmTransfer(String alarm) {
		CloseableHttpResponse httpResponse = null;
		HttpEntity responseEntity = null;
		try {
			String token = getToken(false);
			if (token == null) {
				return -1004;
			}

			String url = "https://" + ConfigParser.getAlarmSenderConfig().getAlarmCenter() + ALARM_URI_PATH;
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
			httpPost.setHeader("X-Auth-Token", token);

			StringEntity entity = new StringEntity(alarm, ContentType.APPLICATION_JSON, "UTF-8", false);
			httpPost.setEntity(entity);

			CloseableHttpClient httpClient = HttpsRequestFactory.INSTANCE.getCloseableHttpClient();
			httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getCode();
			responseEntity = httpResponse.getEntity();
			String jsonResponse = null;
			// The body is read before the status check so that it can be logged on both outcomes.
			if (responseEntity != null) {
				jsonResponse = EntityUtils.toString(responseEntity);
			}
			if (statusCode != 200) {
				logger.error("Post alarm fail. alarm is: {}, response is {}", ParamUtils.replaceBlank(alarm),
						jsonResponse);
				return -1;
			}
			logger.info("Post alarm success. alarm is: {}, response is {}", ParamUtils.replaceBlank(alarm),
					jsonResponse);
			return 0;
		} catch (ClientProtocolException e) {
			logger.error("invokeAlarmTransfer clientProtocolException.");
			return -1;
		} catch (IOException e) {
			logger.error("invokeAlarmTransfer IOException.");
			return -1;
		} catch (Exception e) {
			logger.error("invokeAlarmTransfer Exception.");
			return -1;
		} finally {
			// Runs on every return path, including the early -1004, where both arguments are still
			// null and nothing is closed.
			close(responseEntity, httpResponse);
		}
	}

	/**
	 * Consumes the entity and then closes the response, each in its own try so a failure in the
	 * first still lets the second run; the client from HttpsRequestFactory stays open.
	 */
	private static void close(HttpEntity responseEntity, CloseableHttpResponse httpResponse) {
		if (responseEntity != null) {
			try {
				EntityUtils.consume(responseEntity);
			} catch (IOException e) {
				logger.error("Close responseEntity failed when invokeAlarmTransfer");
			}
		}
		if (httpResponse != null) {
			try {
				httpResponse.close();
			} catch (IOException e) {
				logger.error("Close httpResponse failed when invokeAlarmTransfer");
			}
		}
	}

	/**
	 * Forces a token refresh, then retries every 10 s until one attempt succeeds or 30 minutes
	 * have passed; an interrupted sleep is logged and the loop goes on.
	 */
	private void retrySendAlarmPeriod(String alarm) {
		logger.info("start period retry send alarm: {}", alarm);
		try {
			logger.info("[retrySendAlarmPeriod] Send alarm failed, try to force refresh token.");
			getToken(true);

			long startRetryTime = System.currentTimeMillis();
			while (System.currentTimeMillis() - startRetryTime < ALARM_FAIL_RETRY_TOTAL) {
				long resultValue = invokeAlarmTransfer(alarm);
				if (0 == resultValue) {
					logger.info("retry period send alarm success. alarm is: {}", alarm);
					return;
				}
				try {
					Thread.sleep(ALARM_FAIL_RETRY_INTERVAL);
				} catch (InterruptedException e) {
					logger.error("Sleep exception");
				}
			}
			logger.error("retry send alarm exceed number limit. alarm is: " + alarm);
		} catch (Exception e) {
			logger.error("period retry send fail, alarm: {}", alarm);
		}
	}

	/**
	 * Forces a token refresh, then makes up to three attempts. The counter is raised before the
	 * sleep, so an interrupted sleep still counts. Returns -1 after the third failure, whatever
	 * code the attempts gave.
	 */
	private int retrySendAlarmSync(String alarm) {
		logger.info("[retrySendAlarmSync] Send alarm failed, force to refresh token.");
		getToken(true);

		long retryNumber = 0;
		while (retryNumber < ALARM_FAIL_RETRY_TIMES) {
			int resultValue = invokeAlarmTransfer(alarm);
			if (0 == resultValue) {
				logger.info("retry send alarm success.alarm is: {}", ParamUtils.replaceBlank(alarm));
				return resultValue;
			}
			try {
				retryNumber += 1;
				Thread.sleep(ALARM_FAIL_RETRY_INTERVAL);
			} catch (InterruptedException e) {
				logger.error("Sleep exception");
			}
		}
		logger.error("retry send alarm exceed  number limit.alarm is: " + ParamUtils.replaceBlank(alarm));
		return -1;
	}

	/**
	 * Returns the request body, or an empty string when AlarmProcessor rejects the alarm or
	 * serialization fails; callers map the empty string to -1001.
	 */
	private String getAlarmString(Alarm alarm) {
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			Map<String, Object> paramMap = AlarmProcessor.doProcess(alarm, parameters);
			Map<String, Object> alarms = new HashMap<String, Object>();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(1);
			list.add(paramMap);
			// The one-element list is serialized first and stored as a string, so the body has the
			// form {"alarms":"[{...}]"}, with the list as an escaped JSON string.
			alarms.put("alarms", objectMapper.writeValueAsString(list));
			return objectMapper.writeValueAsString(alarms);
		} catch (JsonProcessingException e) {
			logger.error("getAlarmString Exception");
		} catch (ParamErrorException e) {
			logger.error("getAlarmString Exception");
		} catch (Exception e) {
			logger.error("getAlarmString Exception");
		}
		return "";
	}

	/**
	 * Blocks the caller for the first attempt and, on failure, for up to three retries, which is
	 * about 30 s of sleeping at worst.
	 */
	public int sendAlarmSync(Alarm alarm) {
		if (!ConfigParser.isInit()) {
			logger.error("send alarm fail. alarm-sender sdk not init or init fail");
			return -1005;
		}
		try {
			String alarmString = getAlarmString(alarm);
			if (alarmString == null || alarmString.equals("")) {
				return -1001;
			}
			int callBackNumber = invokeAlarmTransfer(alarmString);
			if (0 != callBackNumber) {
				callBackNumber = retrySendAlarmSync(alarmString);
			}
			return callBackNumber;
		} catch (Exception e) {
			logger.error("send alarm fail. alarmId is: " + alarm.getId());
			return -1002;
		}
	}

	/**
	 * Returns 0 once the body is queued, and the send result is only logged later on the timer
	 * thread. Returns -1003 when the queue already holds more than ALARM_QUEUE_LIMIT bodies.
	 */
	public int submitAlarm(Alarm alarm) {
		if (!ConfigParser.isInit()) {
			logger.error("submit alarm fail. alarm-sender sdk not init or init fail");
			return -1005;
		}
		try {
			String alarmString = getAlarmString(alarm);
			if (alarmString == null || alarmString.equals("")) {
				return -1001;
			}
			if (this.alarmQueue.size() > ALARM_QUEUE_LIMIT) {
				logger.error("Maximum storage limit exceeded.Drop alarm: " + alarmString);
				return -1003;
			}
			if (this.alarmQueue.offer(alarmString)) {
				return 0;
			}
			logger.error("submit alarm to queue fail. alarmModel is: " + ParamUtils.replaceBlank(alarmString));
			return -1002;
		} catch (Exception e) {
			logger.error("sumbit alarm to queue fail. alarmId is: " + alarm.getId());
			return -1002;
		}
	}

	/**
	 * Reloads the credentials, then fetches and caches a new token with its fetch time; it is only
	 * called from the synchronized getToken, so two threads never refresh at once.
	 */
	private String refreshAndGetToken() {
		// 每次刷新token前先重新读取ak、sk
		ConfigParser.refreshAkSk();
		globalToken = SignerTool.getTokenByAksk(ConfigParser.getAk(), ConfigParser.getSk(), ConfigParser.getHost(),
				ConfigParser.getProjectName());
		lastRefreshMillis = System.currentTimeMillis();
		return globalToken;
	}

	/**
	 * A null token from SignerTool is cached as well, so the next non-forced call fetches again;
	 * invokeAlarmTransfer turns null into -1004.
	 */
	private synchronized String getToken(boolean forceRefresh) {
		// 强制刷新
		if (forceRefresh) {
			return refreshAndGetToken();
		}

		// 未获取到token 重新获取token
		if (globalToken == null) {
			return refreshAndGetToken();
		}

		// 每隔TOCKEN_REFRESH_INTERVAL时长刷新token
		if (System.currentTimeMillis() > (lastRefreshMillis + TOCKEN_REFRESH_INTERVAL * MILLIS_IN_ONE_HOUR)) {
			return refreshAndGetToken();
		}
		return globalToken;
	}
}
