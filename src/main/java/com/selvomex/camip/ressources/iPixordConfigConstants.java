package com.selvomex.camip.ressources;

import com.selvomex.camip.ProductConfig;

/**
 * Cloud FTP address written into the iPixord camera's motion upload configuration.
 */
public class iPixordConfigConstants {

    public static final String MOTION_FTP_SERVER_NAME = ProductConfig.CLOUD_FTP_REPOSITORY_ADDR;
    public static final int MOTION_FTP_PORT = ProductConfig.CLOUD_FTP_REPOSITROY_PORT;
}
