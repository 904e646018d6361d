package cn.selnorex.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.selnorex.bluetooth.constants.BluetoothUuidConstant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the radio between the phone and the band: the phone's BluetoothGatt under
 * Robolectric hands what the app writes to characteristics 1 and 2 to the Band, and a disconnect reaches
 * the app later from the band's side, as over the air (not at all once the gatt is closed).
 */
@Implements(BluetoothGatt.class)
public class BandGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt realGatt;

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!isConnected()) {
            return false;
        }
        if (BluetoothUuidConstant.UUID_CHARACTERISTIC_1.equals(characteristic.getUuid())) {
            Band.get().receive(characteristic.getValue());
        } else if (BluetoothUuidConstant.UUID_CHARACTERISTIC_2.equals(characteristic.getUuid())) {
            Band.get().confirm(characteristic.getValue());
        }
        return true;
    }

    @Implementation
    protected void disconnect() {
        Band.get().disconnect(realGatt);
    }
}
