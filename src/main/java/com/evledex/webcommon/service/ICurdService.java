/*
 * Bundles create, query, update and delete into the single contract that a controller's getService
 * exposes.
 */
package com.evledex.webcommon.service;

import com.evledex.webcommon.dto.IBaseDTO;

public interface ICurdService<E, Q extends IBaseDTO> extends ICreateService<E, Q>, IDeleteService<Q>, IQueryService<E, Q>, IUpdateService<Q>
{
    
}
