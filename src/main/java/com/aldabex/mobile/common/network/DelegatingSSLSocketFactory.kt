/*
 * Wraps another SSLSocketFactory so that every socket it makes, through any of the six creation
 * paths, goes through one subclass hook before the caller gets it. The cipher suite lists come
 * straight from the wrapped factory. Each created socket is cast to SSLSocket and handed to
 * configureSocket, and whatever that returns is what the caller receives.
 */
package com.aldabex.mobile.common.network

import java.io.InputStream
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands every call to [delegate] and passes each socket it creates through [configureSocket].
 */
abstract class DelegatingSSLSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    /**
     * May change the given socket and return it, or return another one; the result goes straight
     * to the caller.
     */
    abstract fun configureSocket(sslSocket: SSLSocket): SSLSocket

    /**
     * Throws ClassCastException if the wrapped factory returns a socket that is not an SSLSocket.
     */
    private fun configure(socket: Socket): Socket = configureSocket(socket as SSLSocket)

    /**
     * Reports the wrapped factory's defaults, so these can differ from what configureSocket later
     * enables on a socket.
     */
    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(): Socket = configure(delegate.createSocket())

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        configure(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(s: Socket, consumed: InputStream, autoClose: Boolean): Socket =
        configure(delegate.createSocket(s, consumed, autoClose))

    override fun createSocket(host: String, port: Int): Socket = configure(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        configure(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = configure(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        configure(delegate.createSocket(address, port, localAddress, localPort))
}
