/*
 * Drives a CH34x USB serial bridge through Android's USB host API. The caller constructs it with
 * the device, hands over an open connection with attach, then calls start. start finds the bulk
 * endpoints, programs the rate and line settings with vendor control transfers and prepares one IN
 * request. After that, one thread may loop on read while another calls write. close may come from
 * any thread: it sets the shared closed flag and cancels the pending request, so a blocked reader
 * ends with an IOException.
 */
package app.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Driver for the CH340/CH341 USB-to-UART bridge of the HVAC module: 115200 baud, 8N1, DTR and RTS
 * on. One thread reads while another writes, on separate bulk endpoints. Reads go through one
 * queued IN UsbRequest of one max-size packet; writes use bulkTransfer.
 */
public class Ch340SerialPort {
    /** Serial speed of the module link. */
    static final int BAUD_RATE = 115200;
    /** A read returns 0 after this long without data, so the reader can check its session. */
    private static final int READ_TIMEOUT_MS = 250;
    private static final int WRITE_TIMEOUT_MS = 1000;
    private static final int CONTROL_TIMEOUT_MS = 1000;
    // CH34x vendor requests and registers, as in the Linux ch341 driver.
    private static final int VENDOR_OUT = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT;
    private static final int VENDOR_IN = UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_IN;
    private static final int REQ_READ_VERSION = 0x5F;
    private static final int REQ_WRITE_REG = 0x9A;
    private static final int REQ_SERIAL_INIT = 0xA1;
    private static final int REQ_MODEM_CTRL = 0xA4;
    private static final int REG_PRESCALER = 0x12;
    private static final int REG_DIVISOR = 0x13;
    private static final int REG_LCR = 0x18;
    private static final int REG_LCR2 = 0x25;
    private static final int LCR_ENABLE_RX = 0x80;
    private static final int LCR_ENABLE_TX = 0x40;
    private static final int LCR_CS8 = 0x03;
    /**
     * Bit 5 is 0x20 and bit 6 is 0x40. start sends ~(0x60) & 0xFFFF = 0xFF9F, which clears both
     * bits and so turns DTR and RTS on.
     */
    private static final int MCR_DTR = 1 << 5;
    private static final int MCR_RTS = 1 << 6;

    public final UsbDevice device;
    /** The connection handed over by attach; close closes it. */
    volatile UsbDeviceConnection connection;
    private UsbInterface serialInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    private UsbRequest request;
    private ByteBuffer inBuffer;
    /** True while the IN request is queued and not yet returned by requestWait. */
    private boolean queued;
    private volatile boolean closed;
    /** Held by read for its whole call, so close can wait for a reader to leave. */
    private final ReentrantLock readLock = new ReentrantLock();

    public Ch340SerialPort(UsbDevice device) {
        this.device = device;
    }

    /** Takes ownership of the connection. */
    public void attach(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    /**
     * Claims the interface that has a bulk IN and a bulk OUT endpoint, sets up the chip and
     * prepares the IN request.
     */
    public void start() throws IOException {
        // Uses the connection from attach; if attach has not run, start fails with a
        // NullPointerException at the claim step.
        UsbDeviceConnection conn = connection;
        for (int i = 0; i < device.getInterfaceCount() && serialInterface == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            UsbEndpoint bulkIn = null, bulkOut = null;
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint ep = candidate.getEndpoint(j);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                // Any bulk endpoint that is not IN counts as OUT, and a later endpoint of the same
                // direction replaces an earlier one.
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) bulkIn = ep; else bulkOut = ep;
            }
            if (bulkIn != null && bulkOut != null) {
                serialInterface = candidate; in = bulkIn; out = bulkOut;
            }
        }
        if (serialInterface == null) throw new IOException("Không thấy cổng nối tiếp trên module USB");
        // Passing true lets Android detach a kernel driver that already holds the interface.
        if (!conn.claimInterface(serialInterface, true)) throw new IOException("Không chiếm được cổng USB");
        // Version read, serial init, baud divisor, 8N1 line control, then DTR and RTS on. The
        // modem-control value is active low. A version of 0 is not rejected.
        byte[] version = new byte[2];
        // Each step runs only if every earlier one returned a non-negative count, because || stops
        // at the first failure, which then throws.
        if (conn.controlTransfer(VENDOR_IN, REQ_READ_VERSION, 0, 0, version, version.length, CONTROL_TIMEOUT_MS) < 0
                || controlOut(REQ_SERIAL_INIT, 0, 0) < 0
                || controlOut(REQ_WRITE_REG, REG_DIVISOR << 8 | REG_PRESCALER, baudValue()) < 0
                || controlOut(REQ_WRITE_REG, REG_LCR2 << 8 | REG_LCR, LCR_ENABLE_RX | LCR_ENABLE_TX | LCR_CS8) < 0
                || controlOut(REQ_MODEM_CTRL, ~(MCR_DTR | MCR_RTS) & 0xFFFF, 0) < 0) {
            throw new IOException("Không khởi tạo được CH340");
        }
        UsbRequest req = new UsbRequest();
        if (!req.initialize(conn, in)) {
            req.close();
            throw new IOException("Không đọc được cổng USB");
        }
        // Sized to one max packet, so each read delivers at most one packet's bytes.
        inBuffer = ByteBuffer.allocate(in.getMaxPacketSize());
        request = req;
    }

    /**
     * Prescaler 3 with the 48 MHz clock divided by 8 leaves 6 MHz, so the divisor for 115200 is
     * 52 (115385 baud, +0.16 %). Bit 7 stops the CH341A from holding data until a full 32-byte
     * packet has arrived.
     */
    private static int baudValue() {
        // 6,000,000 / 115,200 is 52.08, which rounds to 52.
        int divisor = Math.round(6_000_000f / BAUD_RATE);
        // Trace: 0x100 - 52 = 204 = 0xCC goes in the high byte, then bit 7 and prescaler 3 fill
        // the low byte, giving 0xCC83.
        return (0x100 - divisor) << 8 | 0x80 | 0x03;
    }

    private int controlOut(int request, int value, int index) {
        return connection.controlTransfer(VENDOR_OUT, request, value, index, null, 0, CONTROL_TIMEOUT_MS);
    }

    /**
     * Returns the number of bytes placed at the start of buf, or 0 when nothing arrived within
     * READ_TIMEOUT_MS. Never negative. Throws once closed or on a transfer error.
     */
    public int read(byte[] buf) throws IOException {
        readLock.lock();
        try {
            if (closed || request == null) throw new IOException("Cổng USB đã đóng");
            // After a timeout the request stays queued and is waited for again.
            if (!queued) {
                inBuffer.clear();
                // queue can fail because close has cancelled or closed the request, and the closed
                // flag picks the message.
                if (!request.queue(inBuffer)) {
                    throw new IOException(closed ? "Cổng USB đã đóng" : "Lỗi đọc USB");
                }
                queued = true;
            }
            UsbRequest done;
            try {
                // Waits for any completed request on this connection; with a timeout it throws
                // TimeoutException instead of blocking forever.
                done = connection.requestWait(READ_TIMEOUT_MS);
            } catch (TimeoutException e) {
                return 0;
            }
            queued = false;
            // A cancel from close also completes the request, so the closed check comes before the
            // data is used.
            if (closed) throw new IOException("Cổng USB đã đóng");
            if (done != request) throw new IOException("Lỗi đọc USB");
            // Copies min(bytes received, buf.length): 20 bytes into a 64-byte buf returns 20. With
            // a buf shorter than the packet, the extra bytes are not kept, because the next read
            // clears inBuffer.
            int n = Math.min(inBuffer.position(), buf.length);
            inBuffer.flip();
            inBuffer.get(buf, 0, n);
            return n;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Writes every byte or throws. A transfer that fails only after the whole timeout throws
     * UsbInterruptedException.
     */
    public void write(byte[] data) throws IOException {
        if (closed || out == null) throw new IOException("Cổng USB đã đóng");
        int offset = 0;
        while (offset < data.length) {
            long startedAt = SystemClock.elapsedRealtime();
            int n = connection.bulkTransfer(out, data, offset, data.length - offset, WRITE_TIMEOUT_MS);
            if (n <= 0) {
                // A failure that took at least WRITE_TIMEOUT_MS is reported as a timeout, and a
                // quicker one as a plain error.
                if (SystemClock.elapsedRealtime() - startedAt >= WRITE_TIMEOUT_MS) {
                    UsbInterruptedException e = new UsbInterruptedException("Hết thời gian gửi USB");
                    // offset counts the bytes sent by earlier chunks, e.g. 40 of 100 if a first
                    // transfer sent 40 and the second timed out.
                    e.bytesTransferred = offset;
                    throw e;
                }
                throw new IOException("Lỗi gửi USB");
            }
            offset += n;
        }
    }

    /**
     * Idempotent and safe from any thread. Cancelling the request wakes a reader waiting on the
     * device; closing it ends a reader still blocked in queue. Then the interface is released and
     * the connection closed.
     */
    public synchronized void close() {
        if (closed) return;
        closed = true;
        boolean locked = false;
        UsbRequest req = request;
        if (req != null) {
            req.cancel();
            try {
                // Waits up to 500 ms, two read timeouts, for a reader to leave; if it does not,
                // teardown goes on without the lock.
                locked = readLock.tryLock(2 * READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            req.close();
        }
        UsbDeviceConnection conn = connection;
        if (conn != null) {
            if (serialInterface != null) conn.releaseInterface(serialInterface);
            conn.close();
        }
        // Released only after the connection is closed, so no reader can run while the request and
        // connection are torn down.
        if (locked) readLock.unlock();
    }
}
