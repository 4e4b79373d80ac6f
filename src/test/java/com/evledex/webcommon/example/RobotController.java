/*
 * Serves the robot CRUD routes through the ICurdController defaults, backed by a RobotService the
 * controller owns. A command route sends a JSON command to a gateway through
 * IDeviceCommandHandler. Only get is overridden, to add the @OneToOne merge of each robot's
 * gateway into the listed robot.
 */
package com.evledex.webcommon.example;

import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.annotation.OneToOne;
import com.evledex.webcommon.controller.ICurdController;
import com.evledex.webcommon.manager.IDeviceCommandHandler;
import com.evledex.webcommon.response.ResultBean;
import com.evledex.webcommon.service.ICurdService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/robots")
public class RobotController implements ICurdController<List<Robot>, RobotDTO>
{
    
    /**
     * Created with the controller rather than injected, so its robots live exactly as long as this
     * controller bean.
     */
    private final RobotService service = new RobotService();
    
    @Autowired
    private IDeviceCommandHandler deviceCommandHandler;
    
    /**
     * Empty when onenet.api-key is unset; passed as the key of every command request.
     */
    @Value("${onenet.api-key:}")
    private String apiKey;
    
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
        // The body adds nothing beyond the interface default, so the annotation is the only change
        // to get.
        return ICurdController.super.get(param);
    }
    
    /**
     * 向网关发送命令, 等待并返回其回复中名为reply的字段
     */
    @PostMapping("/{onenetId}/cmd")
    public ResultBean<String> cmd(@PathVariable final String onenetId, @RequestParam final String reply,
        @RequestBody final JSONObject cmd)
    {
        // The reply field's value, or null when the device refuses as in the gw9 case, becomes
        // data, with errno left at 0.
        return new ResultBean<>(deviceCommandHandler.onlineBlockSendCmd(apiKey, onenetId, cmd, reply));
    }
}
