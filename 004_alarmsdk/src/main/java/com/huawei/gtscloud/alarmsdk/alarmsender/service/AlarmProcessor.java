/*
 * Turns an Alarm into the flat field map posted to the alarm center, using the alarm definition
 * that ConfigParser holds for the alarm's id. doProcess copies every raw entry of the alarm, then
 * overwrites or adds normalized fields, converting types and falling back to defaults.
 * getSplicParameters joins parameter values into bilingual strings, looking enum values up through
 * ConfigParser. A missing definition, a blank required field or an invalid value raises
 * ParamErrorException, which AlarmPostClient turns into an empty body.
 */
package com.huawei.gtscloud.alarmsdk.alarmsender.service;

import com.huawei.gtscloud.alarmsdk.alarmsender.entity.Alarm;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.AlarmDefinitions;
import com.huawei.gtscloud.alarmsdk.alarmsender.entity.NotificationType;
import com.huawei.gtscloud.alarmsdk.alarmsender.exception.ParamErrorException;

import java.util.Collection;
import java.util.Map;

public class AlarmProcessor {

	/**
	 * Fills and returns the given target map. Required fields throw when both the value and the
	 * default are blank; optional fields are skipped, so the raw entry copied by putAll stays as
	 * it was.
	 */
	public static Map<String, Object> doProcess(Alarm orgin, Map<String, Object> target) {
		AlarmDefinitions.AlarmDefinition definition = ConfigParser.getAlarmDefinition(orgin.getId());
		if (definition == null) {
			throw new ParamErrorException("alarm send fail, not find matched alarmConfTemplate : " + orgin.getId());
		}
		// Raw alarm entries go in first so that the normalized puts below replace keys with the
		// same name.
		target.putAll(orgin);

		// Non-identifier parameters; a missing value is skipped, and if none have values the
		// result is an empty string.
		String additionalInformation = getSplicParameters(false, orgin.getParameters(), definition);
		target.put("additionalInformation", additionalInformation);

		addMustParameter(target, "alarmId", Integer.class, orgin.getId());
		addMustParameter(target, "alarmName", String.class, definition.getName().getI18nStr());

		addParameter(target, "backedUpStatus", Integer.class, orgin.get("backedUpStatus"));
		addParameter(target, "clearedClass", Integer.class, orgin.get("clearedClass"));
		target.put("clearedType", definition.getClearedType().getValue());

		// A clear notification carries its timestamp as clearedTime and any other type as
		// eventTime; only one of the two is set.
		if (orgin.getNotificationType() == NotificationType.CLEAR) {
			target.put("clearedTime", orgin.getTimestamp().toEpochMilli());
		} else {
			target.put("eventTime", orgin.getTimestamp().toEpochMilli());
		}

		// Defaults such as devCsn 0, groupId 11001 or neDN PAAS apply only when the alarm's own
		// value is null or blank.
		addParameter(target, "devCsn", Integer.class, orgin.get("devCsn"), 0);
		target.put("eventType", definition.getEventType().getValue());
		addMustParameter(target, "groupId", Integer.class, orgin.get("groupId"), 11001);

		String sourceEn = definition.getSource().getEnglish();
		addMustParameter(target, "moDN", String.class, orgin.get("moDN"), sourceEn);
		addMustParameter(target, "moName", String.class, orgin.get("moName"), sourceEn);
		addMustParameter(target, "neDN", String.class, orgin.get("neDN"), "PAAS");
		addMustParameter(target, "neName", String.class, orgin.get("neName"), "PAAS=1");
		addMustParameter(target, "neType", String.class, orgin.get("neType"), "service");
		target.put("notificationType",
				orgin.getNotificationType() == NotificationType.CLEAR ? NotificationType.CLEAR.getValue()
						: definition.getNotificationType().getValue());
		// Every identifier parameter must have a value, and at least one must exist or
		// addMustParameter throws; the same string fills objectInstance and objectClass.
		String objectInstance = getSplicParameters(true, orgin.getParameters(), definition);
		addMustParameter(target, "objectInstance", String.class, objectInstance);
		addMustParameter(target, "objectClass", String.class, objectInstance);
		target.put("perceivedSeverity", definition.getPerceivedSeverity().getValue());
		addParameter(target, "rootCaseAlarmIndicator", Integer.class, orgin.get("rootCaseAlarmIndicator"));
		addParameter(target, "rootCaseAlarmSN", Integer.class, orgin.get("rootCaseAlarmSN"));
		addParameter(target, "serviceAffectingIndicator", Integer.class, orgin.get("serviceAffectingIndicator"));

		addParameter(target, "severityChangedTime", Long.class, orgin.get("severityChangedTime"));
		addParameter(target, "source", String.class, definition.getSource().getI18nStr());
		target.put("userId", ConfigParser.getProjectId());
		return target;
	}

	private static void addMustParameter(Map<String, Object> parameters, String key, Class<?> vauleType, Object value) {
		addMustParameter(parameters, key, vauleType, value, null);
	}

	/**
	 * Throws only when both the value and the default are blank; otherwise addParameter takes the
	 * value if present, else the default.
	 */
	private static void addMustParameter(Map<String, Object> parameters, String key, Class<?> vauleType, Object value,
			Object replaceValue) {
		if (!notEmpty(value) && !notEmpty(replaceValue)) {
			throw new ParamErrorException("alarm info check error, empty " + key);
		} else {
			addParameter(parameters, key, vauleType, value, replaceValue);
		}
	}

	private static void addParameter(Map<String, Object> parameters, String key, Class<?> vauleType, Object value) {
		addParameter(parameters, key, vauleType, value, null);
	}

	private static void addParameter(Map<String, Object> parameters, String key, Class<?> vauleType, Object value,
			Object replaceValue) {
		if (notEmpty(value)) {
			parameters.put(key, convertType(key, vauleType, value));
		} else if (notEmpty(replaceValue)) {
			parameters.put(key, convertType(key, vauleType, replaceValue));
		}
	}

	/**
	 * Example: "42" with Integer.class gives 42, while " 42" or "4.2" fails to parse and throws
	 * ParamErrorException naming the key. Any type other than Integer, Long or String yields null.
	 */
	private static Object convertType(String key, Class<?> vauleType, Object value) {
		Object val = null;
		try{
    		if (vauleType == Integer.class) {
    			val = Integer.valueOf(value.toString());
    		}
    		if (vauleType == Long.class) {
    			val = Long.valueOf(value.toString());
    		}
    		if (vauleType == String.class) {
    			val = value.toString();
    		}
		}
		catch(NumberFormatException e){
			throw new ParamErrorException("alarm info check error, wrong value type :" + key);
		}
		return val;
	}

	/**
	 * Null, empty and whitespace-only values all count as empty, judged by the value's toString.
	 */
	private static boolean notEmpty(Object obj) {
		return obj != null && !obj.toString().trim().equals("");
	}

	/**
	 * Joins matching parameters in definition order into a Chinese half and an English half.
	 * Example: parameters named cA/eA with value "1##one" and cB/eB with value "x" give
	 * "cA=1;cB=x##eA=one;eB=x". Throws when the definition has no parameters at all, even on the
	 * non-identifier pass.
	 */
	private static String getSplicParameters(boolean identifier, Map<String, Object> parameters,
			AlarmDefinitions.AlarmDefinition alarmDefinition) {

		Collection<AlarmDefinitions.Parameter> defineParams = alarmDefinition.getParameters();
		if (defineParams == null || defineParams.isEmpty()) {
			throw new ParamErrorException("getSplicParameters fail, not found identifier parameter");
		}

		StringBuilder chineseSb = new StringBuilder();
		StringBuilder englishSb = new StringBuilder();

		for (AlarmDefinitions.Parameter defineParam : defineParams) {
			if (defineParam.isIdentifier() == identifier) {
				Object parameterValue = parameters.get(defineParam.getShortName());
				if (parameterValue == null || parameterValue.toString().trim().isEmpty()) {
					if (identifier) {
						throw new ParamErrorException("getSplicParameters fail, identifier parameter value is null : "
								+ defineParam.getShortName());
					}
					continue;
				}
				String paramValStr = parameterValue.toString().trim();
				String[] iValues = getParameterIValue(defineParam, paramValStr);
				AlarmDefinitions.I18n parameterName = defineParam.getName();
				chineseSb.append(";").append(parameterName.getChinese()).append("=").append(iValues[0]);
				englishSb.append(";").append(parameterName.getEnglish()).append("=").append(iValues[1]);
			}
		}

		String splicParameters = "";
		if (chineseSb.length() > 0) {
			// substring(1) removes the leading ";" that each append adds.
			splicParameters = chineseSb.toString().substring(1) + "##" + englishSb.toString().substring(1);
		}

		return splicParameters;
	}

	/**
	 * Returns {Chinese, English}; a null type is handled as STRING.
	 */
	private static String[] getParameterIValue(AlarmDefinitions.Parameter defineParam, String paramValStr) {
		AlarmDefinitions.Enum anEnum;
		String enParameterValue = "";
		String chParameterValue = "";
		AlarmDefinitions.Type type = defineParam.getType();
		type = (type == null ? AlarmDefinitions.Type.STRING : type);
		switch (type) {
		case ENUM:
			String enumId = defineParam.getEnumId();
			anEnum = ConfigParser.getEnum(enumId);
			if (anEnum == null) {
				throw new ParamErrorException(
						"getSplicParameters fail, get enum by enumId " + enumId + " is empty");
			}
			try{
    			AlarmDefinitions.Enum.Value enumValue =
    					anEnum.getValue(Integer.parseInt(paramValStr));
    			if (enumValue == null) {
    				throw new ParamErrorException(
    						"getSplicParameters fail, parameter value is invalid : "
    								+ defineParam.getShortName());
    			}
    			chParameterValue = enumValue.getChinese();
    			enParameterValue = enumValue.getEnglish();
			}
			catch(NumberFormatException e){
				throw new ParamErrorException( "getSplicParameters fail, parameter value not match type : "
						+ defineParam.getShortName());
			}
			break;
		default:
			// 传值可用"##"分隔中文与英文两部分,无分隔时两种语言共用同一值
			String[] strs = paramValStr.split("##");
			// Only the first two parts are used: "a##b##c" gives a and b, and "abc##" splits into
			// one part, so both languages get abc.
			if (strs.length > 1) {
				chParameterValue = strs[0];
				enParameterValue = strs[1];
			} else {
				chParameterValue = strs[0];
				enParameterValue = strs[0];
			}
			break;
		}

		return new String[] {chParameterValue, enParameterValue};
	}
}
