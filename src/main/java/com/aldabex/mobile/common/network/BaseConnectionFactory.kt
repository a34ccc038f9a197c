/*
 * Opens HTTPS connections for GET and POST requests. Both get and post call openConnection, which
 * passes the URL's connection through FS.urlconnection_wrapInstance, rejects anything that is not
 * HTTPS, applies the lazily built fallback socket factory when one exists, and sets a JSON
 * Content-Type. The caller's headers are applied after that, so a Content-Type in the map replaces
 * the default. post also sets the POST method and enables output.
 */
package com.aldabex.mobile.common.network

import android.os.Build
import com.aldabex.mobile.common.SDKLogger
import com.fullstory.FS
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * Factory class for creating HTTPS connections.
 */
open class BaseConnectionFactory {

    companion object {
        private val TAG = "ConnectionFactory"
    }

    /**
     * Fallback SSLSocketFactory, used only when no security configurator is installed.
     * When it is null, openConnection() keeps the connection's own socket factory.
     */
    private val defaultSslFactory: SSLSocketFactory? by lazy {
        // The lazy block runs once, on the first openConnection call. A configurator installed
        // after that does not change the cached result.
        if (NetworkSecurityHooker.securityConfigurator == null) {
            // From API 20 (KITKAT_WATCH) on, the platform default context is wrapped so that
            // ModernSSLSocketFactory narrows its protocols and ciphers. Below that, a TLSv1.2
            // context built with the default key managers, trust managers and random source is
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                ModernSSLSocketFactory(SSLContext.getDefault())
            } else {
                SSLContext.getInstance("TLSv1.2")
                    .apply { init(null, null, null) }
                    .socketFactory
            }
        } else {
            null // The security configurator handles it, no fallback needed
        }
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun get(url: String, headers: Map<String, String>? = null): HttpsURLConnection {
        val conn: HttpsURLConnection = openConnection(url)
        setConnectionAttributesFromMap(conn, headers)
        return conn
    }

    @Throws(IOException::class)
    fun post(url: String): HttpsURLConnection {
        return post(url, null)
    }

    @Throws(IOException::class)
    open fun post(url: String, headers: Map<String, String>?): HttpsURLConnection {
        val conn: HttpsURLConnection = openConnection(url)
        setConnectionAttributesFromMap(conn, headers)
        conn.requestMethod = "POST"
        conn.doOutput = true
        return conn
    }

    /**
     * A null map leaves the connection unchanged. If any entry throws, the loop stops and the
     * error is logged instead of rethrown, so the entries after it are not set.
     */
    private fun setConnectionAttributesFromMap(conn: HttpsURLConnection, properties: Map<String, String>?) {
        if (properties != null) {
            try {
                for (entry in properties.entries) {
                    conn.setRequestProperty(entry.key, entry.value)
                }
            } catch (t: Throwable) {
                SDKLogger.e(TAG, "Failed setting request property", t)
            }
        }
    }

    /**
     * Override this method if you need to change the behavior.
     */
    @Throws(IOException::class)
    open fun openConnection(url: String): HttpsURLConnection {
        val httpsConn = FS.urlconnection_wrapInstance(URL(url).openConnection()) as? HttpsURLConnection
            ?: throw IOException("The server URL must use HTTPS protocol")

        // The fallback factory is only applied when one was created.
        val fallbackSslFactory = defaultSslFactory
        if (fallbackSslFactory != null) {
            httpsConn.sslSocketFactory = fallbackSslFactory
        }

        httpsConn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // doInput lets the caller read the response body.
        httpsConn.doInput = true

        return httpsConn
    }
}
