/*
 * Default GET handler; without @RequestBody, Spring binds the DTO from request parameters, and the
 * service's list result is wrapped in a ResultBean.
 */
package com.evledex.webcommon.controller;

import com.evledex.webcommon.dto.IBaseDTO;
import com.evledex.webcommon.response.ResultBean;
import com.evledex.webcommon.service.IQueryService;

import org.springframework.web.bind.annotation.GetMapping;

public interface IQueryController<E, Q extends IBaseDTO>
{
    IQueryService<E, Q> getService();
    
    @GetMapping
    default ResultBean<E> get(final Q param)
    {
        return new ResultBean(getService().list(param));
    }
}
