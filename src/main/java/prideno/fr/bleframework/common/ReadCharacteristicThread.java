/*
 * Calls tryToReadCharacteristic for its task's uuid, so the polling sleep blocks only this thread.
 */
package prideno.fr.bleframework.common;

class ReadCharacteristicThread extends Thread {
    final ReadCharacteristicTask task;

    ReadCharacteristicThread(ReadCharacteristicTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.connection.tryToReadCharacteristic(task.uuid);
    }
}
