/*
 * Generic data-access contract: one query returning E, plus insert, update and delete returning
 * int.
 */
package com.evledex.webcommon.dao;

import com.evledex.webcommon.dto.IBaseDTO;

public interface IBaseDao<E, Q extends IBaseDTO>
{
    E list(Q param);
    
    int update(Q param);
    
    int insert(Q param);
    
    int delete(Q param);
}
