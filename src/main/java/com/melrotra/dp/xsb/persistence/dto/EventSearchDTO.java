/*
 * Declares a separate type that inherits everything from EventDTO and adds nothing.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class EventSearchDTO extends EventDTO
{
}
