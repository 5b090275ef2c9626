/*
 * Runs the storage state update as one auto-update step by passing the work, whenever the step
 * executes, to the injected StorageStateUpdater.
 */
package com.melrotra.dp.xsb.autoupdate.step.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.updater.StorageStateUpdater;
import com.melrotra.dp.xsb.autoupdate.step.AbstractAutoUpdateStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageStateOnStartUpdater extends AbstractAutoUpdateStep {

    private final StorageStateUpdater updater;

    @Autowired
    public StorageStateOnStartUpdater(StorageStateUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void executeStep() {
        // Whatever this update does or throws comes from StorageStateUpdater; nothing in this step
        // catches it.
        updater.update();
    }
}
