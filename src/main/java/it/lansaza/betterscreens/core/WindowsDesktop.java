package it.lansaza.betterscreens.core;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

/** Windows-only clipboard and native dialog operations. */
public final class WindowsDesktop {
    public interface ClipboardApi extends Library {
        ClipboardApi INSTANCE = Native.load("user32", ClipboardApi.class);
        boolean OpenClipboard(WinDef.HWND window);
        boolean CloseClipboard();
        boolean EmptyClipboard();
        Pointer SetClipboardData(int format, Pointer data);
        boolean IsClipboardFormatAvailable(int format);
    }
    public interface MemoryApi extends Library {
        MemoryApi INSTANCE = Native.load("kernel32", MemoryApi.class);
        Pointer GlobalAlloc(int flags, BaseTSD.SIZE_T size);
        Pointer GlobalLock(Pointer memory);
        boolean GlobalUnlock(Pointer memory);
        Pointer GlobalFree(Pointer memory);
    }
    public interface FolderApi extends Library {
        FolderApi INSTANCE = Native.load("shell32", FolderApi.class);
        Pointer SHBrowseForFolderW(BrowseInfo info);
        boolean SHGetPathFromIDListW(Pointer item, char[] path);
    }

    @Structure.FieldOrder({"owner", "root", "displayName", "title", "flags", "callback", "parameter", "image"})
    public static final class BrowseInfo extends Structure {
        public WinDef.HWND owner;
        public Pointer root;
        public Pointer displayName;
        public WString title;
        public int flags;
        public Pointer callback;
        public Pointer parameter;
        public int image;
    }

    private WindowsDesktop() {}

    /** Copies the image as a bottom-up 32-bit DIB (CF_DIB). */
    public static void copyImage(BufferedImage image) {
        long size = 40L + (long) image.getWidth() * image.getHeight() * 4;
        transfer(User32.CF_DIB, size, destination -> {
            byte[] header = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(40).putInt(image.getWidth()).putInt(image.getHeight())
                .putShort((short) 1).putShort((short) 32).putInt(0).putInt((int) (size - 40))
                .putInt(0).putInt(0).putInt(0).putInt(0).array();
            destination.write(0, header, 0, header.length);
            byte[] pixels = new byte[image.getWidth() * 4];
            for (int row = 0; row < image.getHeight(); ++row) {
                int sourceY = image.getHeight() - 1 - row;
                for (int x = 0; x < image.getWidth(); ++x) {
                    int argb = image.getRGB(x, sourceY);
                    pixels[x * 4] = (byte) argb;
                    pixels[x * 4 + 1] = (byte) (argb >> 8);
                    pixels[x * 4 + 2] = (byte) (argb >> 16);
                    pixels[x * 4 + 3] = 0;
                }
                destination.write(40L + (long) row * pixels.length, pixels, 0, pixels.length);
            }
        });
    }

    public static void copyText(String text) {
        byte[] bytes = (text + "\u0000").getBytes(StandardCharsets.UTF_16LE);
        transfer(User32.CF_UNICODETEXT, bytes.length, destination -> destination.write(0, bytes, 0, bytes.length));
    }

    private static void transfer(int format, long size, Consumer<Pointer> writer) {
        MemoryApi memory = MemoryApi.INSTANCE;
        Pointer handle = memory.GlobalAlloc(0x0002, new BaseTSD.SIZE_T(size));
        if (handle == null) throw new IllegalStateException("Clipboard allocation failed: " + Native.getLastError());
        boolean opened = false;
        boolean ownershipTransferred = false;
        WinDef.HWND owner = null;
        try {
            Pointer locked = memory.GlobalLock(handle);
            if (locked == null) throw new IllegalStateException("Clipboard memory lock failed");
            try { writer.accept(locked); } finally { memory.GlobalUnlock(handle); }
            owner = User32.INSTANCE.CreateWindowEx(0, "STATIC", "Better Screens clipboard",
                0, 0, 0, 0, 0, new WinDef.HWND(Pointer.createConstant(-3L)), null,
                Kernel32.INSTANCE.GetModuleHandle(null), null);
            if (owner == null) throw new IllegalStateException("Clipboard owner window unavailable");
            for (int attempt = 0; attempt < 4 && !opened; ++attempt) {
                opened = ClipboardApi.INSTANCE.OpenClipboard(owner);
                if (!opened) LockSupport.parkNanos(25_000_000L);
            }
            if (!opened) throw new IllegalStateException("Clipboard is locked by another application");
            if (!ClipboardApi.INSTANCE.EmptyClipboard() || ClipboardApi.INSTANCE.SetClipboardData(format, handle) == null)
                throw new IllegalStateException("Clipboard write failed: " + Native.getLastError());
            ownershipTransferred = true;
        } finally {
            if (opened) ClipboardApi.INSTANCE.CloseClipboard();
            if (owner != null) User32.INSTANCE.DestroyWindow(owner);
            if (!ownershipTransferred) memory.GlobalFree(handle);
        }
    }

    /** Returns null when the user cancels. */
    public static Path chooseFolder(String title) throws IOException {
        int com = Ole32.INSTANCE.CoInitializeEx(null, Ole32.COINIT_APARTMENTTHREADED).intValue();
        if (com < 0) throw new IOException("Folder picker COM initialization failed");
        try (Memory display = new Memory(520)) {
            BrowseInfo information = new BrowseInfo();
            information.displayName = display;
            information.title = new WString(title);
            information.flags = 0x0001 | 0x0010 | 0x0040;
            Pointer item = FolderApi.INSTANCE.SHBrowseForFolderW(information);
            if (item == null) return null;
            try {
                char[] path = new char[32768];
                if (!FolderApi.INSTANCE.SHGetPathFromIDListW(item, path))
                    throw new IOException("Selected folder has no filesystem path");
                return Path.of(Native.toString(path));
            } finally { Ole32.INSTANCE.CoTaskMemFree(item); }
        } finally { Ole32.INSTANCE.CoUninitialize(); }
    }

    public static void open(String target) throws IOException {
        long result = Shell32.INSTANCE.ShellExecute(null, "open", target, null, null, User32.SW_SHOWNORMAL).longValue();
        if (result <= 32) throw new IOException("Windows could not open the selected item (" + result + ")");
    }
}
