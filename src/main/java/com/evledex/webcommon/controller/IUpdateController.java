/*
 * Default PUT handler that reads the DTO from the request body and calls update. It always returns
 * an empty ResultBean, ignoring any result from the service.
 */
package com.evledex.webcommon.controller;

import com.evledex.webcommon.dto.IBaseDTO;
import com.evledex.webcommon.response.ResultBean;
import com.evledex.webcommon.service.IUpdateService;

import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

public interface IUpdateController<Q extends IBaseDTO>
{
    IUpdateService<Q> getService();
    
    @PutMapping
    default ResultBean put(@RequestBody final Q param)
    {
        getService().update(param);
        
        return new ResultBean();
    }
}
