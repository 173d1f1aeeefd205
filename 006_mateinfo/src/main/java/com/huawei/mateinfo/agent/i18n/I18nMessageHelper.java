/*
 * Message lookup interface whose implementation is fetched from ClientBeanFactory on the first
 * getInstance call and then reused, because Guava's memoize caches that one result.
 */
package com.huawei.mateinfo.agent.i18n;

import com.google.common.base.Suppliers;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;

import java.util.function.Supplier;

public interface I18nMessageHelper {
    Supplier<I18nMessageHelper> INSTANCE_HOLDER = Suppliers.memoize(
            () -> ClientBeanFactory.getBean(I18nMessageHelper.class));

    static I18nMessageHelper getInstance() {
        return INSTANCE_HOLDER.get();
    }

    String getString(String msgKey, Object... vars);
}
