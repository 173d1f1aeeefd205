package com.huawei.us.common.sensitive;

import org.apache.commons.lang3.StringUtils;

/**
 * Masks personal data before it is shown or logged. Every masked character becomes '*', so the length
 * stays the same.
 */
public final class AnonymizationUtils {
    private static final char MASK = '*';

    private AnonymizationUtils() {
    }

    /**
     * Masks a value according to its type:
     * email - the local part after its first character ("john@example.com" gives "j***@example.com");
     * phone - all but the first 3 and last 4 digits ("13812345678" gives "138****5678");
     * idCard - all but the first 3 and last 4 characters;
     * name - all but the first character ("Alice" gives "A****").
     * A value too short to keep those parts is masked whole.
     *
     * @param type email, phone, idCard or name
     * @param value value to mask, null and empty are returned as they are
     * @return the masked value
     * @throws IllegalArgumentException for another type
     */
    public static String anonymization(String type, String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        // A null type becomes "", so it fails with IllegalArgumentException rather than a
        // NullPointerException.
        switch (StringUtils.defaultString(type)) {
            case "email":
                int at = value.lastIndexOf('@');
                return at < 0 ? mask(value, 1, 0) : mask(value.substring(0, at), 1, 0) + value.substring(at);
            case "phone":
            case "idCard":
                return mask(value, 3, 4);
            case "name":
                return mask(value, 1, 0);
            default:
                throw new IllegalArgumentException("Unsupported anonymization type: " + type);
        }
    }

    private static String mask(String value, int keepStart, int keepEnd) {
        // A value no longer than the parts kept is masked whole, so nothing shows: phone "1234567"
        // (7 = 3 + 4) gives "*******".
        if (value.length() <= keepStart + keepEnd) {
            return StringUtils.repeat(MASK, value.length());
        }
        // With keepEnd 0, the last substring is empty.
        return value.substring(0, keepStart) + StringUtils.repeat(MASK, value.length() - keepStart - keepEnd)
            + value.substring(value.length() - keepEnd);
    }
}
