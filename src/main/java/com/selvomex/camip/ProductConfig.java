/*
 * Holds the host and ports of the cloud HTTP and FTP repositories and the web portal address.
 * Every field except P2P_ENABLED is non-final, so other code can change it at runtime.
 */
package com.selvomex.camip;

public class ProductConfig {
    final public static boolean P2P_ENABLED = false;

    public static String CLOUD_HTTP_REPOSITORY_ADDR = "cam-gateway.example";
    public static int CLOUD_HTTP_REPOSITROY_PORT = 3003;
    public static int CLOUD_HTTP_REPOSITROY_PORT2 = 4001;


    public static String CLOUD_FTP_REPOSITORY_ADDR = "cam-gateway.example";
    public static int CLOUD_FTP_REPOSITROY_PORT = 3001;


    public static String CLOUD_WEB_ADDR = "https://portal.example";


}
