/*
 * checkSerial reads the static unreachable flag on every call, so the flag can be flipped between
 * checks.
 */
package net.valmebex.settings;

import java.io.IOException;

/**
 * Stand-in for the licence server that checks a serial before the app is activated. The real
 * server can't be had, so this one refuses every serial. It has no key and no way to accept.
 */
public final class LicenceServer {

    /**
     * When true, the server acts as unreachable: every check throws IOException. It can only make
     * a check fail, never pass.
     */
    public static boolean unreachable;

    private LicenceServer() {
    }

    /**
     * Asks the server whether the serial may activate the app.
     *
     * @param serial the serial the user entered
     * @return false: every serial is refused
     * @throws IOException when the server can't be reached
     */
    public static boolean checkSerial(String serial) throws IOException {
        if (unreachable) {
            throw new IOException("Licence server unreachable");
        }
        return false;
    }
}
