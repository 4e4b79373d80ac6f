/*
 * Redeclaring toString adds no obligation, since Object already supplies it.
 */
package com.evledex.webcommon.dto;

/**
 * 所有DTO都必须实现这个接口
 */
public interface IBaseDTO
{
    String toString();
}
