/*
 * Runs a daemon thread in 20 ms ticks that finds the app's open connection through
 * HvacUsbManager.instance, reads newline-ended commands from the shadow's outgoing stream and
 * applies them to the status fields. It sends a status frame every 50 ticks, or within 5 ticks of
 * a recognised command, and the settings frame every 250. A new connection restarts both
 * schedules, and unplug stops the loop and ends the app's pending read.
 */
package app.usb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.home.HvacUsbManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plain stand-in for the CH340 (1a86:7523) USB-serial HVAC module, a device that cannot be plugged
 * in here. It plays the module on Robolectric's USB shadow only: it is listed by UsbManager, and on
 * the connection the app opened it sends a #0 status frame every second and a #1 settings frame,
 * reads the app's "#0,cmd&" commands and answers each with the #0 frame that shows the change.
 * The shadow keeps no list of opened connections, so the module finds the one on its device
 * through the app's published Ch340SerialPort. Frames are padded with '\n' to whole packets, since the
 * shadowed UsbRequest returns only full ones.
 */
public final class Ch340HvacModule implements Runnable {
    public static final String DEVICE_NAME = "/dev/bus/usb/001/002";
    /** Packet size of both bulk endpoints. */
    static final int PACKET = 32;

    public final UsbDevice device;
    final UsbManager usbManager;
    /** The #0 fields the module reports; a command changes them as the car would. */
    public final String[] status = "#0,0,1,0,0,0,0,2,22.5,3,0,2,23.0,2,0,0,0,0,0".split(",");
    public final String settings = "#1,24,0,1,1,0,1,1,0,1,1,30,60,1,1,1&";
    private final Thread thread = new Thread(this, "ch340-hvac-module");
    private volatile boolean plugged = true;
    /** The connection the app opened on this device, once its driver is reading. */
    private volatile UsbDeviceConnection link;

    /** Plugs the module in with USB permission granted and starts its frame thread. */
    public static Ch340HvacModule plugIn(Context context) {
        return plugIn(context, true);
    }

    public static Ch340HvacModule plugIn(Context context, boolean permitted) {
        Ch340HvacModule module = new Ch340HvacModule(context.getSystemService(UsbManager.class));
        shadowOf(module.usbManager).addOrUpdateUsbDevice(module.device, permitted);
        module.thread.setDaemon(true);
        module.thread.start();
        return module;
    }

    private Ch340HvacModule(UsbManager usbManager) {
        this.usbManager = usbManager;
        UsbInterface serial = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 1, 2);
        serial.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {serial});
        device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, DEVICE_NAME), ClassParameter.from(int.class, 0x1a86),
                ClassParameter.from(int.class, 0x7523), ClassParameter.from(int.class, 0xff),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, "USB Serial"),
                ClassParameter.from(String.class, "2.64"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {configuration}),
                ClassParameter.from(android.hardware.usb.IUsbSerialReader.class,
                        ReflectionHelpers.createNullProxy(android.hardware.usb.IUsbSerialReader.class)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** Pulls the module out: it leaves the device list, stops sending, and the app's pending read fails. */
    public void unplug() throws InterruptedException {
        plugged = false;
        shadowOf(usbManager).removeUsbDevice(device);
        thread.join(2000);
        UsbDeviceConnection open = link;
        try {
            // On the shadow, requestWait hands back the app's IN request at once; closing it ends
            // the blocked transfer, as the kernel does when the cable is pulled.
            if (open != null) open.requestWait().close();
        } catch (IllegalStateException alreadyClosed) {
        }
    }

    @Override
    public void run() {
        InputStream commands = null;
        StringBuilder line = new StringBuilder();
        // Real time in 20 ms steps: Robolectric's clock moves only when a test runs the looper.
        int nextStatus = 0, nextSettings = 0;
        for (int tick = 0; plugged; tick++) {
            HvacUsbManager usb = HvacUsbManager.instance;
            Ch340SerialPort sink = usb == null ? null : usb.stream;
            UsbDeviceConnection open = sink == null || sink.device != device ? null : sink.connection;
            if (open != link) {
                link = open;
                commands = link == null ? null : shadowOf(link).getOutgoingDataStream();
                line.setLength(0);
                nextStatus = nextSettings = tick;
            }
            try {
                while (commands != null && commands.available() > 0) {
                    int b = commands.read();
                    if (b != '\n') {
                        line.append((char) b);
                        continue;
                    }
                    // The car takes a moment to act on the command, then reports the change.
                    if (apply(line.toString().trim())) nextStatus = Math.min(nextStatus, tick + 5);
                    line.setLength(0);
                }
                if (link != null && tick >= nextStatus) {
                    send(link, String.join(",", status) + "&");
                    nextStatus = tick + 50;
                }
                if (link != null && tick >= nextSettings) {
                    send(link, settings);
                    nextSettings = tick + 250;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // The app closed the link: wait for the next one.
                link = null;
                commands = null;
            }
        }
    }

    private static void send(UsbDeviceConnection link, String frame) {
        StringBuilder bytes = new StringBuilder(frame).append("\r\n");
        while (bytes.length() % PACKET != 0) bytes.append('\n');
        shadowOf(link).writeIncomingData(bytes.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Changes the status as the car does for one "#0,cmd&" command; false if nothing is known. */
    boolean apply(String command) {
        if (!command.startsWith("#0,") || !command.endsWith("&")) return false;
        String cmd = command.substring(3, command.length() - 1);
        int side = cmd.startsWith("p_") ? 4 : 0;
        switch (cmd.startsWith("d_") || cmd.startsWith("p_") ? cmd.substring(2) : cmd) {
            case "temp_up" -> step(8 + side, 0.5f, 10, 40);
            case "temp_down" -> step(8 + side, -0.5f, 10, 40);
            case "wind_up", "wind_down" -> {
                status[6 + side] = "0";
                step(9 + side, cmd.endsWith("up") ? 1 : -1, 0, 15);
            }
            case "wind_change" -> status[7 + side] = String.valueOf(Integer.parseInt(status[7 + side]) % 3 + 1);
            case "wind_auto" -> status[6 + side] = "1";
            case "sync" -> toggle(1);
            case "ac" -> toggle(2);
            case "ion" -> toggle(3);
            case "wind" -> toggle(4);
            case "max_ac" -> toggle(5);
            case "wind_front" -> toggle(18);
            default -> {
                return false;
            }
        }
        return true;
    }

    private void toggle(int field) {
        status[field] = "1".equals(status[field]) ? "0" : "1";
    }

    /** Steps a value within the range the module reports, as the car's own buttons do. */
    private void step(int field, float by, float min, float max) {
        float value = Math.max(min, Math.min(max, Float.parseFloat(status[field]) + by));
        status[field] = field == 9 || field == 13 ? String.valueOf((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }
}
