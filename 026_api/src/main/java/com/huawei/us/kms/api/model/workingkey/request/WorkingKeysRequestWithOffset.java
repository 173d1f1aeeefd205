/*
 * Carries a paged request for a list of working keys, adding a page size and a start offset to the
 * tag-based fields of WorkingKeyTagRequest. The object is immutable and is created only through
 * its builder: builder() for code, and the concrete builder impl for Jackson. The builder's empty
 * setter prefix lets the JSON keys limit and offset call the same-named methods. Flags in the
 * builder remember which paging values were supplied, and the constructor fills in 10 for limit
 * and 0 for offset otherwise. The Min and Max constraints are checked only when a Bean Validation
 * validator is run on the result.
 */
package com.huawei.us.kms.api.model.workingkey.request;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

/**
 * 工作密钥列表信息请求（分页）
 *
 */
@JsonDeserialize(builder = WorkingKeysRequestWithOffset.WorkingKeysRequestWithOffsetBuilderImpl.class)
@ApiModel(
        value = "查询工作密钥列表信息请求（分页）"
)
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class WorkingKeysRequestWithOffset extends WorkingKeyTagRequest {

    /**
     * 每次查询的记录数量的最大值
     */
    @ApiModelProperty(value = "每次查询的记录数量的最大值", example = "10")
    @Min(1)
    @Max(Integer.MAX_VALUE)
    private final int limit;

    /**
     * 本次请求的记录和起始记录的偏移值
     */
    @ApiModelProperty(value = "本次请求的记录和起始记录的偏移值", example = "0")
    @Min(0)
    @Max(Integer.MAX_VALUE)
    private final int offset;

    /**
     * 构造函数
     *
     * @param builder 构造参数
     */
    protected WorkingKeysRequestWithOffset(final WorkingKeysRequestWithOffsetBuilder<?, ?> builder) {
        // The parent's fields are filled from the same builder first.
        super(builder);
        // Example: builder().offset(20).build() never calls limit, so limitSet is false and limit
        // becomes 10, while offset stays 20.
        limit = builder.limitSet ? builder.limitValue : WorkingKeysRequestWithOffset.defaultLimit();
        offset = builder.offsetSet ? builder.offsetValue : WorkingKeysRequestWithOffset.defaultOffset();
    }

    /**
     * 构造函数构造方式
     *
     * @return 构造器
     */
    public static WorkingKeysRequestWithOffsetBuilder<?, ?> builder() {
        // Each call returns a fresh builder, so paging state is never shared between requests.
        return new WorkingKeysRequestWithOffsetBuilderImpl();
    }

    /**
     * 构造器的内部实现
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    static final class WorkingKeysRequestWithOffsetBuilderImpl
            extends WorkingKeysRequestWithOffsetBuilder<WorkingKeysRequestWithOffset,
            WorkingKeysRequestWithOffsetBuilderImpl> {
        /**
         * Jackson creates this through the builder named in JsonDeserialize; other code goes
         * through builder().
         */
        private WorkingKeysRequestWithOffsetBuilderImpl() {
        }

        @Override
        protected WorkingKeysRequestWithOffsetBuilderImpl self() {
            // The self-typed return keeps chained calls on the concrete builder type.
            return this;
        }

        @Override
        public WorkingKeysRequestWithOffset build() {
            return new WorkingKeysRequestWithOffset(this);
        }
    }

    /**
     * 构造器
     *
     * @param <C> the type parameter
     * @param <B> the type parameter
     */
    public abstract static class WorkingKeysRequestWithOffsetBuilder<C extends WorkingKeysRequestWithOffset,
            B extends WorkingKeysRequestWithOffsetBuilder<C, B>>
            extends WorkingKeyTagRequestBuilder<C, B> {
        /**
         * Set when limit() runs; an explicit value, even 0 or a negative number, then overrides
         * the default of 10.
         */
        private boolean limitSet;

        private int limitValue;

        private boolean offsetSet;

        private int offsetValue;

        /**
         * Self b.
         *
         * @return the b
         */
        @Override
        protected abstract B self();

        /**
         * Build c.
         *
         * @return the c
         */
        @Override
        public abstract C build();

        /**
         * Limit b.
         *
         * @param limit the limit
         * @return the b
         */
        public B limit(final int limit) {
            limitValue = limit;
            limitSet = true;
            return self();
        }

        /**
         * Offset b.
         *
         * @param offset the offset
         * @return the b
         */
        public B offset(final int offset) {
            offsetValue = offset;
            offsetSet = true;
            return self();
        }

        /**
         * To string
         *
         * @return String string
         */
        @Override
        public String toString() {
            // Shows the stored values, not the defaults: an unset limit and offset both appear as
            // 0.
            return "WorkingKeysRequestWithOffset.WorkingKeysRequestWithOffsetBuilder(super="
                    + super.toString() + ", limit$value=" + limitValue
                    + ", offset$value=" + offsetValue + ")";
        }
    }

    /**
     * Default limit
     *
     * @return default limit value
     */
    private static int defaultLimit() {
        return 10;
    }

    /**
     * Default offset
     *
     * @return default offset value
     */
    private static int defaultOffset() {
        return 0;
    }
}
