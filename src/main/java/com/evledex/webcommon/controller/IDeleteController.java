/*
 * Default DELETE handler that reads the DTO from the request body and calls remove. It always
 * returns an empty ResultBean, ignoring any result from the service.
 */
package com.evledex.webcommon.controller;

import com.evledex.webcommon.dto.IBaseDTO;
import com.evledex.webcommon.response.ResultBean;
import com.evledex.webcommon.service.IDeleteService;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestBody;

public interface IDeleteController<Q extends IBaseDTO>
{
    IDeleteService<Q> getService();
    
    @DeleteMapping
    default ResultBean delete(@RequestBody final Q param)
    {
        getService().remove(param);
        
        return new ResultBean();
    }
}
