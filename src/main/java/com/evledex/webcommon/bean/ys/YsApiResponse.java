/*
 * Class with no fields or methods, so instances carry no data.
 */
package com.evledex.webcommon.bean.ys;

public class YsApiResponse
{
    
}
