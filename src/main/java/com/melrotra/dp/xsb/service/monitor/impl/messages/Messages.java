package com.melrotra.dp.xsb.service.monitor.impl.messages;

/**
 * Holds one constant; renaming it changes its name() and valueOf lookup.
 */
public enum Messages
{
   /**
    * When Search Results are not available
    */
   SVC_MONITOR_RESULT_NOT_AVAILABLE,

}
