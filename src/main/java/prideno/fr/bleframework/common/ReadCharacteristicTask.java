/*
 * A task posted through runTask that starts a ReadCharacteristicThread, so the wait for discovery
 * in tryToReadCharacteristic happens off the task looper.
 */
package prideno.fr.bleframework.common;

class ReadCharacteristicTask implements Runnable {
    final BLEConnection connection;
    final String uuid;

    ReadCharacteristicTask(BLEConnection connection, String uuid) {
        this.connection = connection;
        this.uuid = uuid;
    }

    @Override
    public void run() {

        Thread executionThread = new ReadCharacteristicThread(this);
        executionThread.start();
    }
}
