/*
 * Camera API access token together with the expiry time returned alongside it.
 */
package com.evledex.webcommon.bean.ys;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class YsToken {

    private String accessToken;

    private Long expireTime;
}
