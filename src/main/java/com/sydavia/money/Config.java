/*
 * Holds one process-wide static token, which the tests compare with the token kept in preferences.
 */
package com.sydavia.money;

public class Config {
    public static String gcm_token;
}
