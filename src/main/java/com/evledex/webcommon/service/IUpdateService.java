/*
 * Applies the DTO's changes in place and reports nothing back to the caller.
 */
package com.evledex.webcommon.service;

import com.evledex.webcommon.dto.IBaseDTO;

public interface IUpdateService<Q extends IBaseDTO>
{
    void update(Q param);
}
