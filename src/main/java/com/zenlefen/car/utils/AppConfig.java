/*
 * Plain static fields with no locking or persistence: each starts false or null with the process
 * and keeps its value until some code assigns it again.
 */
package com.zenlefen.car.utils;

/**
 * The app's process-wide UI state (not the framework constants of com.raltedor.utils.AppConfig).
 * The three tab flags ask MainActivity to switch to the source (1), find-car (2) or money (3) tab on
 * its next resume; brandPickOrigin tags the brand → series → model flow with the screen that started
 * it.
 */
public class AppConfig {

    public static boolean openSourceTab;
    public static boolean openFindCarTab;
    public static boolean openMoneyTab;
    public static boolean hasNewMessage;
    public static String brandPickOrigin;
}
