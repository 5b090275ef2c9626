package stubs;

import java.util.Properties;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Stand-in for an SMTP server that the SMTP API registers and sends its test mail through: starts
 * GreenMail's SMTP server (from Maven Central) on smtp.host:smtp.port (system properties; 127.0.0.1
 * and 2525 when unset). It takes mail for any recipient, with or without sign-in.
 */
public class SmtpServerLauncher {

    public static void main(String[] args) {
        start(System.getProperties());
        System.out.println("SMTP replacement listening on " + System.getProperty("smtp.host", "127.0.0.1") + ":"
                + System.getProperty("smtp.port", "2525"));
    }

    public static GreenMail start(Properties settings) {
        ServerSetup setup = new ServerSetup(Integer.parseInt(settings.getProperty("smtp.port", "2525")),
                settings.getProperty("smtp.host", "127.0.0.1"), ServerSetup.PROTOCOL_SMTP);
        GreenMail server = new GreenMail(setup);
        server.start();
        return server;
    }
}
