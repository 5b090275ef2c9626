/*
 * Recovery step for LUN mapping that only reports status. run builds a message manager for the
 * step and posts an end message and a final message, each with a LUN count that stays at zero.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStepStatusMsgMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value="mapLunStep")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MapLunStep extends NetAppJobStepImpl {

    private final static Logger logger = LoggerFactory.getLogger(MapLunStep.class);
    private NetAppJobContext vnajc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    /**
     * The step ID selects the message texts that the status manager posts for this step.
     */
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_MAPLUN;
    }

    @Override
    public void run(NetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

        this.vnajc = vnajc;
        // A new message manager is built on every run, bound to this step's ID and the caller's
        // status updater.
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, vnajc.getMessageSource());

        int nLuns = 0;

        try {
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nLuns);
        }
        finally {
            // The finally block posts the final message even when posting the end message throws.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nLuns);
        }
    }
}
