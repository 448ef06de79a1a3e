// Stand-in hosts: "spigot <plugin.jar> ..." starts the stand-in Spigot server, "proxy ..." the stand-in proxy.
package standin;

import java.util.Arrays;

public class Main {
    public static void main(String[] args) throws Exception {
        String[] rest = args.length == 0 ? args : Arrays.copyOfRange(args, 1, args.length);
        if (args.length > 0 && args[0].equals("spigot")) {
            standin.spigot.StandInServer.main(rest);
        } else if (args.length > 0 && args[0].equals("proxy")) {
            Class.forName("standin.proxy.StandInProxy").getMethod("main", String[].class).invoke(null, (Object) rest);
        } else {
            System.err.println("Usage: java -jar cbp-stubs-1.0-hosts.jar spigot|proxy <plugin.jar> [options]");
            System.exit(2);
        }
    }
}
