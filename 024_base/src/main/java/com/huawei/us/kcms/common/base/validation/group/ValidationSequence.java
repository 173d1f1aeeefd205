package com.huawei.us.kcms.common.base.validation.group;

import javax.validation.GroupSequence;
import javax.validation.groups.Default;

/**
 * 如果多个验证组之间存在依赖关系(如先验证两个必填字段，然后再进行复杂的业务验证)，
 * 需要使用@GroupSequence可以指定哪个验证组需要优先得到验证
 */
@GroupSequence({ FirstStepCheck.class, SecondStepCheck.class, Default.class })
public interface ValidationSequence {
}
