/*
 * Runs controller calls through a join point and logs elapsed milliseconds on success. Any thrown
 * Throwable becomes a ResultBean carrying an error number instead of propagating. For methods
 * marked OneToOne, each list element is also rewritten as a flat JSONObject, with one nested
 * object's fields merged into its parent's keys.
 */
package com.evledex.webcommon.aop;

import com.alibaba.fastjson.JSONObject;
import com.evledex.webcommon.annotation.OneToOne;
import com.evledex.webcommon.exception.RequestException;
import com.evledex.webcommon.exception.ResponseTwoException;
import com.evledex.webcommon.response.ResultBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseAop
{
    
    private static final Logger log = LoggerFactory.getLogger(ResponseAop.class);
    
    /**
     * Assumes the target returns a ResultBean; timing is logged only when proceed completes
     * normally.
     */
    public ResultBean<?> handlerControllerMethod(final ProceedingJoinPoint pjp)
    {
        final long startTime = System.currentTimeMillis();
        
        ResultBean<?> result;
        try
        {
            result = (ResultBean<?>) pjp.proceed();
            
            final long endTime = System.currentTimeMillis();
            log.info(pjp.getSignature() + " use time :" + (endTime - startTime));
        }
        catch (Throwable e)
        {
            result = handlerControllerException(pjp, e);
        }
        
        return result;
    }
    
    /**
     * Expects the data to be a List; a list of N beans becomes N JSONObjects in the same order.
     */
    public Object handlerOneToOneAnnotation(final ProceedingJoinPoint pjp, final OneToOne oneToOne)
        throws IllegalAccessException
    {
        final long startTime = System.currentTimeMillis();
        
        ResultBean<List<?>> result;
        try
        {
            result = (ResultBean<List<?>>) pjp.proceed();
        }
        catch (Throwable e)
        {
            result = handlerControllerException(pjp, e);
            
            return result;
        }
        
        // Null or empty data is returned as null data, without a timing log line.
        if ((result.getData() == null) || (result.getData().size() == 0))
        {
            result.setData(null);
            
            return result;
        }
        
        final List<JSONObject> resultList = new ArrayList(result.getData().size());
        
        for (Object fathorObject : result.getData())
        {
            
            JSONObject json = new JSONObject();
            Object sonObject = null;
            
            // getDeclaredFields covers only fields declared on the element's own class, so
            // inherited fields never reach the JSON; null-valued fields are skipped.
            Field[] fathorFields = fathorObject.getClass().getDeclaredFields();
            for (Field field : fathorFields)
            {
                field.setAccessible(true);
                
                if (field.get(fathorObject) != null)
                {
                    
                    // Matching is on exact declared type, so a field typed as a subtype of clazz
                    // is copied as a plain key; if several fields match, the last non-null one
                    // wins.
                    if (field.getType().equals(oneToOne.clazz()))
                    {
                        sonObject = field.get(fathorObject);
                    }
                    else
                    {
                        json.put(field.getName(), field.get(fathorObject));
                    }
                    
                }
                
            }
            
            // Nested fields are put after the parent's, so a shared name such as id ends up with
            // the nested value.
            if (sonObject != null)
            {
                Field[] sonFields = sonObject.getClass().getDeclaredFields();
                for (Field field : sonFields)
                {
                    field.setAccessible(true);
                    
                    if (field.get(sonObject) != null)
                    {
                        json.put(field.getName(), field.get(sonObject));
                    }
                    
                }
            }
            
            resultList.add(json);
        }
        
        result.setData(resultList);
        
        final long endTime = System.currentTimeMillis();
        log.info(pjp.getSignature() + " use time :" + (endTime - startTime));
        
        return result;
    }
    
    /**
     * ApiException and OnenetApiException extend RequestException, so they take the first branch
     * with errno 1; only unrecognised throwables are logged, and they report e.toString().
     */
    private ResultBean handlerControllerException(final ProceedingJoinPoint pjp, final Throwable e)
    {
        final ResultBean result = new ResultBean();
        
        if (e instanceof RequestException)
        {
            // 输出请求异常
            result.setError(e.getLocalizedMessage());
            result.setErrno(1);
        }
        else if (e instanceof ResponseTwoException)
        {
            result.setErrno(2);
            result.setError(e.getMessage());
        }
        else
        {
            log.error(pjp.getSignature() + " error ", e);
            result.setError(e.toString());
            result.setErrno(1);
        }
        return result;
    }
}
