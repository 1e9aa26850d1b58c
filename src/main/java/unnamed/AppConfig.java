/*
 * Holds shared static settings: an integer bet price and a root path.
 */
package unnamed;

public class AppConfig {
    public static int betPrice = 0;
    public static String rootPath = "/dramero";
}
