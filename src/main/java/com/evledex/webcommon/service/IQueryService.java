/*
 * Returns E for the DTO; RobotService ignores the DTO and returns every robot.
 */
package com.evledex.webcommon.service;

import com.evledex.webcommon.dto.IBaseDTO;

public interface IQueryService<E, Q extends IBaseDTO>
{
    E list(Q param);
}
