/*
 * Keeps robots in an insertion-ordered map keyed by id, so list returns them in creation order,
 * and hands out ids from a counter. Every public method is synchronized on the service, guarding
 * both map and counter. Invalid names throw RequestException and unknown ids throw
 * ResponseTwoException.
 */
package com.evledex.webcommon.example;

import com.evledex.webcommon.exception.RequestException;
import com.evledex.webcommon.exception.ResponseTwoException;
import com.evledex.webcommon.service.ICurdService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 调用方的service: 机器人保存在内存中
 */
public class RobotService implements ICurdService<List<Robot>, RobotDTO>
{
    
    private final Map<Integer, Robot> robots = new LinkedHashMap<>();
    
    private int lastId;
    
    @Override
    public synchronized List<Robot> save(final RobotDTO param)
    {
        final String name = checkName(param);
        // Pre-increment makes the first id 1, and ids are never reused, so after deleting 2 the
        // next save gets 3. Every gateway gets model EV-GW.
        final Robot robot = new Robot(++lastId, name, new Gateway(param.getOnenetId(), "EV-GW"));
        robots.put(robot.getId(), robot);
        return List.of(robot);
    }
    
    @Override
    public synchronized List<Robot> list(final RobotDTO param)
    {
        // Returns a copy, so callers cannot change the store through the list; an empty store
        // gives an empty list.
        return new ArrayList<>(robots.values());
    }
    
    @Override
    public synchronized void update(final RobotDTO param)
    {
        // find runs before checkName, so an unknown id reports no robot even when the name is also
        // empty.
        find(param).setName(checkName(param));
    }
    
    @Override
    public synchronized void remove(final RobotDTO param)
    {
        robots.remove(find(param).getId());
    }
    
    private String checkName(final RobotDTO param)
    {
        // Rejects both null and empty names; a name made only of spaces passes.
        if ((param.getName() == null) || param.getName().isEmpty())
        {
            throw new RequestException("name is empty");
        }
        return param.getName();
    }
    
    private Robot find(final RobotDTO param)
    {
        final Robot robot = robots.get(param.getId());
        if (robot == null)
        {
            throw new ResponseTwoException("no robot " + param.getId());
        }
        return robot;
    }
}
