/*
 * Combines the four single-action controllers; redeclaring getService with ICurdService satisfies
 * each parent's getService through covariant return types.
 */
package com.evledex.webcommon.controller;

import com.evledex.webcommon.dto.IBaseDTO;
import com.evledex.webcommon.service.ICurdService;

public interface ICurdController<E, Q extends IBaseDTO> extends ICreateController<E, Q>, IDeleteController<Q>, IQueryController<E, Q>, IUpdateController<Q>
{
    ICurdService<E, Q> getService();
    
}
