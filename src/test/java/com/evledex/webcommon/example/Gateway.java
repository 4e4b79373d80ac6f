/*
 * Gateway value: platform device id and model, both set at construction.
 */
package com.evledex.webcommon.example;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Gateway {

    private String onenetId;

    private String model;
}
