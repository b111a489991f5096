/*
 * Keeps a registry of input devices keyed by id and posts plug and unplug events on the event bus.
 * registerListener fills the registry from the devices already present, then installs an
 * InputManager listener. An added device is stored and announced; a removed one is dropped, marked
 * disabled and announced; a changed one is re-read with no event. The static checks classify an
 * InputDevice by its source bits or keyboard type, and each Device snapshot stores those answers
 * when it is created.
 */
package app.gaming.netstats;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.event.EventBus2;
import app.event.EventBusHolder;

/** Tracks the input devices of a game session and tells their kinds apart. */
public final class CommandHelper {
    /**
     * A concurrent map, so the registry can be read from threads other than the one running the
     * device callbacks.
     */
    public final DeviceRegistry deviceRegistry = new DeviceRegistry();
    @Nullable
    public InputManager inputManager;
    @Nullable
    public InputManager.InputDeviceListener deviceListener;

    /** A known input device. */
    public static final class Device {
        public final int id;
        public final String name;
        public final boolean gamePad;
        public final boolean keyboard;
        public final boolean virtual;
        /**
         * The only mutable field: it is set false when the device is removed, just before the
         * removal event is posted.
         */
        public boolean enabled;

        /**
         * A snapshot taken when the device is added; later changes reach the registry only as a
         * new Device.
         */
        public Device(InputDevice device) {
            this.id = device.getId();
            this.name = device.getName();
            this.gamePad = isGamePad(device);
            this.keyboard = isKeyboardDevice(device);
            this.virtual = device.isVirtual();
            this.enabled = device.isEnabled();
        }
    }

    public static final class DeviceRegistry {
        public final Map<Integer, Device> devices = new ConcurrentHashMap<>();

        /** Registers the device with this id; false when the system does not know it. */
        public boolean addDevice(int deviceId) {
            // InputDevice.getDevice gives null for an id the system no longer knows, for example a
            // device already unplugged.
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device == null) {
                return false;
            }
            // Replaces any entry with the same id, so a changed device gets a fresh snapshot.
            devices.put(deviceId, new Device(device));
            return true;
        }

        @Nullable
        public Device removeDevice(int deviceId) {
            // Returns null when the id was never registered.
            return devices.remove(deviceId);
        }
    }

    /** Posted on the bus when a device is plugged in or removed. */
    public static class HardwareChange {
        public final boolean connected;
        public final Device device;
        /** The device's state at the time of the change (same object as device). */
        public final Device state;

        public HardwareChange(boolean connected, Device device) {
            this.connected = connected;
            this.device = device;
            this.state = device;
        }
    }

    /**
     * The event type actually posted on the bus; it carries the same fields as HardwareChange.
     */
    public static class HardwareChangeEvent extends HardwareChange {
        public HardwareChangeEvent(boolean connected, Device device) {
            super(connected, device);
        }
    }

    /** Starts following device plug/unplug; the listener is kept in deviceListener for removal. */
    public void registerListener(@Nullable Context context) {
        // A null context or a listener already in place makes this a no-op, so repeated calls
        // never install two listeners.
        if (context == null || deviceListener != null) {
            return;
        }
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        // deviceListener stays null on this path, so a later call can try again.
        if (inputManager == null) {
            return;
        }
        // Devices present at registration are stored without posting any event.
        for (int id : InputDevice.getDeviceIds()) {
            deviceRegistry.addDevice(id);
        }
        deviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                // Posts only when the device was stored, and sends the snapshot just put in the
                // registry.
                if (deviceRegistry.addDevice(deviceId)) {
                    ((EventBus2) EventBusHolder.bus).post(new HardwareChangeEvent(true, deviceRegistry.devices.get(deviceId)));
                }
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                Device device = deviceRegistry.removeDevice(deviceId);
                // Ids that were never registered are ignored; a known device is marked disabled
                // before the event goes out.
                if (device != null) {
                    device.enabled = false;
                    ((EventBus2) EventBusHolder.bus).post(new HardwareChangeEvent(false, device));
                }
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                // Refreshes the snapshot silently; an id not yet registered is added here with no
                // connect event.
                deviceRegistry.addDevice(deviceId);
            }
        };
        // A null handler makes the callbacks run on the looper of the thread that calls this
        // method.
        inputManager.registerInputDeviceListener(deviceListener, null);
    }

    @Nullable
    public static InputDevice findDevice(int deviceId) {
        return InputDevice.getDevice(deviceId);
    }

    private static boolean hasSource(@Nullable InputDevice device, int source) {
        // Every bit of the source constant must be present, not just some of them; a null device
        // is never a match.
        return device != null && (device.getSources() & source) == source;
    }

    public static boolean isGamepadDevice(@Nullable InputDevice device) {
        // Either the gamepad or the joystick source is enough.
        return hasSource(device, InputDevice.SOURCE_GAMEPAD) || hasSource(device, InputDevice.SOURCE_JOYSTICK);
    }

    /**
     * Gives the same answer as isGamepadDevice.
     */
    public static boolean isGamePad(@Nullable InputDevice device) {
        return isGamepadDevice(device);
    }

    /**
     * Gives the same answer as isGamepadDevice.
     */
    public static boolean isGamepad(@Nullable InputDevice device) {
        return isGamepadDevice(device);
    }

    public static boolean isMouseDevice(@Nullable InputDevice device) {
        return hasSource(device, InputDevice.SOURCE_MOUSE);
    }

    public static boolean isTouchpadDevice(@Nullable InputDevice device) {
        return hasSource(device, InputDevice.SOURCE_TOUCHPAD);
    }

    public static boolean isPointerDevice(@Nullable InputDevice device) {
        // True for a mouse or a touchpad source.
        return isMouseDevice(device) || isTouchpadDevice(device);
    }

    public static boolean isTouchDevice(@Nullable InputDevice device) {
        return hasSource(device, InputDevice.SOURCE_TOUCHSCREEN);
    }

    public static boolean isKeyboardDevice(@Nullable InputDevice device) {
        // Only alphabetic keyboards count; a device whose keyboard type is anything else gives
        // false.
        return device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    public static boolean isVirtualDevice(@Nullable InputDevice device) {
        // A null device counts as not virtual.
        return device != null && device.isVirtual();
    }
}
