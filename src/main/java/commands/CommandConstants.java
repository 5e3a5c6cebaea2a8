package commands;

import java.util.Arrays;
import java.util.List;

/**
 * Typed commands answered on the device: the input screen hands them to SysInfoTask.
 */
public final class CommandConstants {
    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw; extend it here in the
     * source.
     */
    public static final List<String> sysInfoCommands = Arrays.asList(
            "SYSINFO", "DEVICEINFO", "OSINFO", "CPUINFO", "MEMINFO", "STORAGE", "GFXINFO", "UPTIME");

    private CommandConstants() {
    }
}
