/*
 * Holds a paged request for the version history of one working key: the key identity inherited
 * from WorkingKeyIdentifier plus a page size and a starting offset. Instances come only from the
 * builder, either through builder() in code or through Jackson. Jackson is pointed at the concrete
 * builder and maps JSON properties to its unprefixed setter names. The builder records whether
 * limit and offset were called, and the constructor uses 10 and 0 for any that were not. The Min
 * and Max annotations only take effect when a Bean Validation validator checks the built object.
 */
package com.huawei.us.kms.api.model.workingkey.request;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.huawei.us.kms.api.model.workingkey.WorkingKeyIdentifier;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

/**
 * 查询工作密钥历史版本信息请求 带分页
 */
@JsonDeserialize(builder = WorkingKeyVersionsRequestWithOffset
        .WorkingKeyVersionsRequestWithOffsetBuilderImpl.class)
@ApiModel(
        value = "查询单个工作密钥的历史版本信息（分页）"
)
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public final class WorkingKeyVersionsRequestWithOffset extends WorkingKeyIdentifier {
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
     * Instantiates a new Work key versions request with offset.
     *
     * @param builder the builder
     */
    protected WorkingKeyVersionsRequestWithOffset(final WorkingKeyVersionsRequestWithOffsetBuilder<?, ?> builder) {
        // Lets the parent builder fill the identifier fields before the paging fields are
        // resolved.
        super(builder);
        // The set flag, not the value, decides the result: an omitted limit gives 10, while an
        // explicit limit(0) keeps 0, which then fails the Min(1) check when validated.
        this.limit = builder.limitSet ? builder.limitValue : WorkingKeyVersionsRequestWithOffset.defaultLimit();
        this.offset = builder.offsetSet ? builder.offsetValue : WorkingKeyVersionsRequestWithOffset.defaultOffset();
    }

    /**
     * Returns the generic base type so callers can chain limit, offset and inherited setters, then
     * call build().
     */
    public static WorkingKeyVersionsRequestWithOffsetBuilder<?, ?> builder() {
        return new WorkingKeyVersionsRequestWithOffsetBuilderImpl();
    }

    /**
     * The type Work key versions request with offset builder impl.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    static final class WorkingKeyVersionsRequestWithOffsetBuilderImpl
            extends WorkingKeyVersionsRequestWithOffsetBuilder<WorkingKeyVersionsRequestWithOffset,
            WorkingKeyVersionsRequestWithOffsetBuilderImpl> {
        /**
         * Private, so outside code reaches this builder only through builder() or Jackson
         * deserialization.
         */
        private WorkingKeyVersionsRequestWithOffsetBuilderImpl() {
        }

        @Override
        protected WorkingKeyVersionsRequestWithOffsetBuilderImpl self() {
            // Returning this lets the inherited setters return the concrete builder type for
            // chaining.
            return this;
        }

        @Override
        public WorkingKeyVersionsRequestWithOffset build() {
            return new WorkingKeyVersionsRequestWithOffset(this);
        }
    }

    /**
     * The abstract Work key versions request with offset builder.
     *
     * @param <C> the type parameter
     * @param <B> the type parameter
     */
    public abstract static class WorkingKeyVersionsRequestWithOffsetBuilder<C extends WorkingKeyVersionsRequestWithOffset,
            B extends WorkingKeyVersionsRequestWithOffsetBuilder<C, B>>
            extends WorkingKeyIdentifierBuilder<C, B> {
        /**
         * Each flag is paired with its value so that an unset field can be told apart from one
         * explicitly set to 0.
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
            // Any int is accepted here, including 0 or negatives; range limits apply only if the
            // built request is validated.
            this.limitValue = limit;
            this.limitSet = true;
            return self();
        }

        /**
         * Offset b.
         *
         * @param offset the offset
         * @return the b
         */
        public B offset(final int offset) {
            this.offsetValue = offset;
            this.offsetSet = true;
            return self();
        }

        @Override
        public String toString() {
            // Prints the raw stored values, so an unset limit shows 0 here although build() would
            // produce 10.
            return "WorkingKeyVersionsRequestWithOffset.WorkingKeyVersionsRequestWithOffsetBuilder(super="
                    + super.toString() + ", limit$value=" + this.limitValue + ", offset$value=" + this
                    .offsetValue + ")";
        }
    }

    private static int defaultLimit() {
        return 10;
    }

    private static int defaultOffset() {
        return 0;
    }
}
