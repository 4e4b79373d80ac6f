/*
 * Default POST handler that passes the request body to the service's save and wraps whatever it
 * returns in a ResultBean, so any service exception propagates unhandled.
 */
package com.evledex.webcommon.controller;

import com.evledex.webcommon.dto.IBaseDTO;
import com.evledex.webcommon.response.ResultBean;
import com.evledex.webcommon.service.ICreateService;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

public interface ICreateController<E, Q extends IBaseDTO>
{
    ICreateService<E, Q> getService();
    
    @PostMapping
    default ResultBean<E> post(@RequestBody final Q param)
    {
        return new ResultBean(getService().save(param));
    }
}
