package RalriNo.ProjectA16.battle;

import android.hardware.SensorListener;

/**
 * 加速度传感器
 */
final class AccelerometerListener implements SensorListener {

    final _Project game;

    AccelerometerListener(_Project targ) {
        this.game = targ;
    }

    public final void onAccuracyChanged(int sensor, int accuracy) {
    }

    public final void onSensorChanged(int sensor, float[] values) {
        // Sensor 2 is the accelerometer; values 0, 1 and 2 are the x, y and z axes. Other sensors
        // are ignored.
        if (sensor == 2) {
            game.accelX = values[0];
            game.accelY = values[1];
            game.accelZ = values[2];
        }
    }
}
