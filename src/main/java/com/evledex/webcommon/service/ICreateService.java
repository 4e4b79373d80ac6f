/*
 * Creates an entity from the request DTO and returns it as E.
 */
package com.evledex.webcommon.service;

import com.evledex.webcommon.dto.IBaseDTO;

public interface ICreateService<E, Q extends IBaseDTO>
{
    E save(Q param);
}
