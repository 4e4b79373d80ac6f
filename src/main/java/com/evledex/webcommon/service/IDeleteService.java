/*
 * Removes what the DTO identifies; RobotService throws when that target is missing.
 */
package com.evledex.webcommon.service;

import com.evledex.webcommon.dto.IBaseDTO;

public interface IDeleteService<Q extends IBaseDTO>
{
    void remove(Q param);
}
