/*
 * A task posted through runTask that holds one command's bytes, write type and optional uuid.
 * Running it starts a SendCommandThread, so the wait for discovery in tryCommand does not block
 * the task looper.
 */
package prideno.fr.bleframework.common;

class SendCommandTask implements Runnable {
    final BLEConnection connection;
    final byte[] command;
    final int writeType;
    final String uuid;

    SendCommandTask(BLEConnection connection, byte[] command,int writeType, String uuid) {
        this.connection = connection;
        this.command = command;
        this.writeType = writeType;
        this.uuid = uuid;
    }

    @Override
    public void run() {

        Thread executionThread = new SendCommandThread(this);
        executionThread.start();
    }
}
