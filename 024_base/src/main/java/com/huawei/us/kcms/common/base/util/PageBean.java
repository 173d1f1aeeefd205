/*
 * Immutable page of query results that keeps the total count and start offset and derives a
 * display range from them.
 */
package com.huawei.us.kcms.common.base.util;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class PageBean<T> {

    @Getter
    @ApiModelProperty(value = "总记录数", example = "66")
    private final long totalCount;

    private final int offset;

    @ApiModelProperty( value = "返回记录范围", example = "0-9")
    public String getContentRange() {
        // With offset 20 and 5 results this gives "20-24"; a null or empty list gives an empty
        // string.
        return Objects.isNull(results) || results.isEmpty()
                ? "" : offset + "-" + (offset + results.size() - 1);
    }

    @Getter
    @ApiModelProperty("分页查询结果")
    private final List<T> results;

    @Builder
    PageBean(final long totalCount, final int offset, final List<T> results) {
        this.totalCount = totalCount;
        this.offset = offset;
        this.results = results;
    }

    /**
     * Written by hand so the builder keeps the element type; the constructor is package-private,
     * so outside code builds pages through this.
     */
    public static <T> PageBeanBuilder<T> builder() {
        return new PageBeanBuilder<>();
    }
}
