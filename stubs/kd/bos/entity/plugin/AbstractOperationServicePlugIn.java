// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeforeOperationArgs;

/** Runs inside an operation (save, delete, ...) on its bills. */
public abstract class AbstractOperationServicePlugIn {
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }
}
