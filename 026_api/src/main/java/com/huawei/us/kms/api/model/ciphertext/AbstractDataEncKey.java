/*
 * Base value type holding a one-byte version; @SuperBuilder lets subclass builders set it.
 */
package com.huawei.us.kms.api.model.ciphertext;

import lombok.Data;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
public class AbstractDataEncKey {

    private final byte version;

}
