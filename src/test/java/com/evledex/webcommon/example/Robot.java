/*
 * Mutable robot entity; RobotService changes only its name after creation.
 */
package com.evledex.webcommon.example;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 机器人: 一对一持有其网关
 */
@Data
@AllArgsConstructor
public class Robot {

    private Integer id;

    private String name;

    private Gateway gateway;
}
