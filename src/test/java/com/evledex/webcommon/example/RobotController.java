package com.evledex.webcommon.example;

import com.evledex.webcommon.annotation.OneToOne;
import com.evledex.webcommon.controller.ICurdController;
import com.evledex.webcommon.response.ResultBean;
import com.evledex.webcommon.service.ICurdService;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/robots")
public class RobotController implements ICurdController<List<Robot>, RobotDTO>
{
    
    private final RobotService service = new RobotService();
    
    @Override
    public ICurdService<List<Robot>, RobotDTO> getService()
    {
        return service;
    }
    
    /**
     * 列表中每个机器人与其网关合为一个对象
     */
    @Override
    @OneToOne(clazz = Gateway.class)
    public ResultBean<List<Robot>> get(final RobotDTO param)
    {
        return ICurdController.super.get(param);
    }
}
