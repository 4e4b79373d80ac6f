/*
 * Request body for every robot route; each operation reads only the fields it needs.
 */
package com.evledex.webcommon.example;

import com.evledex.webcommon.dto.IBaseDTO;
import lombok.Data;

@Data
public class RobotDTO implements IBaseDTO {

    private Integer id;

    private String name;

    private String onenetId;
}
