/*
 * Narrows the protocols and cipher suites enabled on an SSLSocket to fixed allow-lists. It wraps
 * the socket factory of the given SSLContext through DelegatingSSLSocketFactory. It also overrides
 * configureSocket, which intersects each socket's supported values with the two lists below.
 */
package com.aldabex.mobile.common.network

import com.aldabex.mobile.common.SDKLogger
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

class ModernSSLSocketFactory(sslContext: SSLContext) :
    DelegatingSSLSocketFactory(sslContext.socketFactory) {

    companion object {


        /**
         * This list is intersected with supportedProtocols. For example, a socket supporting
         * TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2 enabled.
         */
        private val MODERN_TLS_VERSIONS = arrayOf(
            "TLSv1.2",
            "TLSv1.3"
        )


        /**
         * The filter walks the socket's supportedCipherSuites. The enabled suites therefore keep
         * the socket's order, not the order of this array.
         */
        private val APPROVED_CIPHER_SUITES = arrayOf(
            // For TLSv1.3
            "TLS_AES_128_GCM_SHA256",
            "TLS_AES_256_GCM_SHA384",
            "TLS_CHACHA20_POLY1305_SHA256",



            // For TLSv1.2
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",

            "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
            "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",


            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
            "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
            "TLS_RSA_WITH_AES_128_GCM_SHA256",
            "TLS_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "TLS_RSA_WITH_AES_256_CBC_SHA",
            "SSL_RSA_WITH_3DES_EDE_CBC_SHA"

        )
    }

    /**
     * If a list has no match, that setting on the socket stays as it was. Any exception is logged,
     * and the same socket is still returned unchanged past the point of failure.
     */
    override fun configureSocket(sslSocket: SSLSocket): SSLSocket {
        try {
            // Only restrict the socket when at least one allowed entry is supported
            sslSocket.supportedProtocols
                .filter { it in MODERN_TLS_VERSIONS }
                .toTypedArray()
                .takeIf { it.isNotEmpty() }
                .also {
                    if (it != null) sslSocket.enabledProtocols = it
                }

            sslSocket.supportedCipherSuites
                .filter { it in APPROVED_CIPHER_SUITES }
                .toTypedArray()
                .takeIf { it.isNotEmpty() }
                .also {
                    if (it != null) sslSocket.enabledCipherSuites = it
                }
        } catch (t: Throwable) {
            SDKLogger.e("SSLSocketFactory", "Failed to configure socket", t, true)
        }
        return sslSocket
    }

}
