/*
 * Runs a list of device commands one at a time and republishes their GATT results on the event
 * bus. start attaches result callbacks for a Pedometer or PedometerVF, replaces the queue contents
 * and runs the first command. Battery results and standard real-time results post an event through
 * the main-looper handler, then start the next command directly on the callback's thread. When a
 * poll finds the queue empty, the CommandCallback from the latest start is told.
 */
package fr.sybenex.bewellconnect.pedometer.queue;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.mycoach.connectionv2.FindPhoneGattCallback;
import fr.sybenex.bewellconnect.pedometer.holders.BatteryLevel;
import fr.sybenex.bewellconnect.pedometer.holders.PedometerRealTimeData;

import java.util.Arrays;
import java.util.Queue;

import rx.internal.util.SynchronizedQueue;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBatteryInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFRealTimeData;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometer.PedometerGATTCallback;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class PedometerCommandQueue {

  public interface Command {
    void execute();
  }

  public interface CommandCallback {
    void onQueueEmpty();
  }

  private GenericDevice device;
  private Queue<Command> commands = new SynchronizedQueue<>();
  private Handler handler = new Handler(Looper.getMainLooper());
  private CommandCallback callback;

  public PedometerCommandQueue(GenericDevice device) {
    this.device = device;
  }

  /**
   * An exception from execute is logged and no next command is started here, so stepping continues
   * only through a later result callback.
   */
  private void runNext() {
    Command command = commands.poll();
    if(command != null) {
      try {
        command.execute();
      }
      catch(Exception ex) {
        Logs.e(ex);
      }
    }
    else {
      // Reads the field once into a local so the null check and the call use the same value.
      CommandCallback callback = this.callback;
      if(callback != null)
        callback.onQueueEmpty();
    }
  }

  private boolean attachCallbacks() {
    // A missing or disconnected device makes start return before touching the queue or the
    // callback.
    if(device == null || !device.hasConnection() || device.getConnectionState() == BluetoothGatt.STATE_DISCONNECTED)
      return false;

    // A device of neither type is still accepted, but no result callback is installed for it.
    if(device instanceof Pedometer) {
      //pedometer (standard)
      ((Pedometer) device).setPedometerGATTCallback(new PedometerGATTCallback() {
        @Override
        public void onGetBatteryLevel(boolean success, int level) {
          // Posted whatever the success flag, while real-time data below is posted only on
          // success.
          handler.post(new Runnable() {
            @Override
            public void run() {
              BusProvider.getBus().post(new BatteryLevel(level));
            }
          });

          //continue
          runNext();
        }

        @Override
        public void onGetPedometerRealTimeInfo(boolean success, final long step, final long aerobicStep, final long calorie, long distance, long totalTime) {
          // Distance is multiplied by ten before posting, so 42 becomes 420; the heart rate field
          // gets -1.
          final long distance10m = distance * 10L;
          if(success) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                BusProvider.getBus().post(new PedometerRealTimeData(step, aerobicStep, calorie, distance10m, totalTime, -1L));
              }
            });
          }

          //continue
          runNext();
        }
      });
    }
    else if(device instanceof PedometerVF) {
      //pedometer VF
      ((PedometerVF) device).setPedometerVFGATTCallback(new FindPhoneGattCallback() {
        @Override
        public void onGetBatteryInfo(final PedometerVFBatteryInfo battery) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              BusProvider.getBus().post(new BatteryLevel(battery.getLevel()));
            }
          });

          //continue
          runNext();
        }

        @Override
        public void onGetRealTimeData(final PedometerVFRealTimeData data) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              BusProvider.getBus().post(new PedometerRealTimeData(
                data.getStep(),
                0L, //N/A
                data.getCalorie(),
                data.getDistance(),
                data.getDuration(),
                data.getHeartRate()
              ));
            }
          });

          //the queue is not advanced here
        }

      });
    }

    return true;
  }

  public void start(CommandCallback callback, Command... commands) {
    if(!attachCallbacks())
      return;

    // Clears leftovers from an earlier start; with no commands given, runNext reports onQueueEmpty
    // right away.
    this.commands.clear();
    this.commands.addAll(Arrays.asList(commands));

    // Set before runNext so even an empty queue reports to this callback.
    this.callback = callback;

    runNext();
  }

}
