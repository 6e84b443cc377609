/*
 * Copies the X, Y and Z accelerometer values into the game's accelX, accelY and accelZ on each
 * reading, overwriting the previous ones with no averaging or filtering; accuracy changes are
 * ignored.
 */
package RalriNo.ProjectA16.battle;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

/**
 * 加速度传感器
 */
final class AccelerometerListener implements SensorListener {

    final _Project game;

    AccelerometerListener(_Project game) {
        this.game = game;
    }

    public final void onAccuracyChanged(int sensor, int accuracy) {
    }

    public final void onSensorChanged(int sensor, float[] values) {
        // Other sensors are ignored.
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            game.accelX = values[SensorManager.DATA_X];
            game.accelY = values[SensorManager.DATA_Y];
            game.accelZ = values[SensorManager.DATA_Z];
        }
    }
}
