/*
 * Holds verification-code result strings as interface constants; SOURCE retention does not affect
 * reading these fields.
 */
package com.evledex.webcommon.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShortMessageConstant {
    String CODE_INVALID = "验证码过期";

    String CODE_ERROR = "验证码错误";

    String CODE_TRUE = "succ";
}
