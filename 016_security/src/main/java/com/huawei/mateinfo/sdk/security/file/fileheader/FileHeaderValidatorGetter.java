/*
 * Service contract that supplies a map from file type to header codes. FileHeaderValidator asks it
 * first and uses its bundled properties when the map is null or empty.
 */
package com.huawei.mateinfo.sdk.security.file.fileheader;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.huawei.mateinfo.sdk.common.spi.MateInfoServiceLoader;
import com.huawei.mateinfo.sdk.common.spi.selector.impl.PriorityBasedSpiSelector;

import java.util.Map;

/**
 * file header mapping getter
 */
public interface FileHeaderValidatorGetter {

    /**
     * Memoized, so the service lookup runs once on the first getInstance call and its result is
     * reused afterwards.
     */
    Supplier<FileHeaderValidatorGetter> HOLDER = Suppliers.memoize(() ->
            MateInfoServiceLoader.load(FileHeaderValidatorGetter.class).get(PriorityBasedSpiSelector.create())
    );

    static FileHeaderValidatorGetter getInstance(){
        return HOLDER.get();
    }

    Map<String,String> getFileTypeMappingFromDataBase();
}
