/*
 * Logging verbosity levels, in order from DEBUG to SILENT.
 */
package com.dradario.custoppromos.campaign.configsettings;

public enum LogLevel {
    DEBUG,
    VERBOSE,
    ERROR,
    SILENT
}
