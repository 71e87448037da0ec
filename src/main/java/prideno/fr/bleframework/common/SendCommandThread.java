/*
 * Passes its task's command, write type and uuid to tryCommand, which sleeps and then writes on
 * this thread.
 */
package prideno.fr.bleframework.common;

class SendCommandThread extends Thread {
    final SendCommandTask task;

    SendCommandThread(SendCommandTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.connection.tryCommand(task.command, task.writeType, task.uuid);
    }
}
