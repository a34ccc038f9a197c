/*
 * Holds a process-wide marker that the app does its own TLS handling, read by connection
 * factories.
 */
package com.aldabex.mobile.common.network

/**
 * Marks a security configurator that the app installs to handle TLS itself.
 */
interface SecurityConfigurator

/**
 * Holds the installed security configurator, if any. While one is installed before a factory's
 * first connection, that factory leaves each connection's own socket factory in place.
 */
object NetworkSecurityHooker {
    /**
     * Shared by the whole process, so the tests set it back to null after each case.
     */
    var securityConfigurator: SecurityConfigurator? = null
}
