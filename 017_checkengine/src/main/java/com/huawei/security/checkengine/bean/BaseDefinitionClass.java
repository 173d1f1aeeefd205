package com.huawei.security.checkengine.bean;

/**
 * Abstract base class for definitions
 * <p>
 * Definitions are identified, compared and hashed by their identification.
 */
public abstract class BaseDefinitionClass implements Comparable<BaseDefinitionClass> {
    /**
     * 是否启用
     */
    protected final boolean enabled;
    /**
     * 配置ID 用来唯一标识一个配置项
     */
    protected final String identification;
    /**
     * 描述
     */
    protected final String description;

    /**
     * Constructor
     *
     * @param enable        enable on server side or not
     * @param id            configuration id
     * @param description   description
     * @throws              NullPointerException if identification/description is null
     */
    public BaseDefinitionClass(boolean enable, String id, String description) {
        super();
        // Both checks run before any field is set, so identification and description are never
        // null afterwards. compareTo, hashCode and equals rely on that.
        if (id == null) {
            throw new NullPointerException("The identification must not be null.");
        }
        if (description == null) {
            throw new NullPointerException("The description must not be null.");
        }
        this.enabled = enable;
        this.identification = id;
        this.description = description;
    }

    @Override
    public final int compareTo(BaseDefinitionClass obj) {
        // Orders by identification alone. A null argument throws NullPointerException, and two
        // different subclasses with the same id compare as 0.
        return identification.compareTo(obj.identification);
    }

    @Override
    public final int hashCode() {
        // The constant 217 (31 * 7) is fixed, so the hash depends only on identification and
        // agrees with equals.
        return 31 * 7 + identification.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // Needs the exact same runtime class, so two different subclasses with the same
        // identification are never equal.
        return this == obj ||
                null != obj && obj.getClass() == this.getClass() &&
                        obj instanceof BaseDefinitionClass &&
                        identification.equals(((BaseDefinitionClass) obj).identification);
    }

    @Override
    public final String toString() {
        return "Definition: identification=" + identification + ", description=" + description;
    }

    /**
     * 获取描述
     *
     * @return 描述
     */
    public final String getDescription() {
        return this.description;
    }

    /**
     * 获取配置 id
     *
     * @return id
     */
    public final String getIdentification() {
        return this.identification;
    }

    /**
     * 获取是否启用配置
     *
     * @return 是否启用
     */
    public final boolean isEnabled() {
        return this.enabled;
    }
}
