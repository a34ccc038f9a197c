/*
 * Checks under Robolectric how BaseConnectionFactory builds HTTPS connections and how
 * ModernSSLSocketFactory narrows each socket's protocols and cipher suites. Each test makes its
 * own factory because a factory reads the global configurator only once, on its first connection,
 * and the configurator is cleared after every test. Log output is read back through ShadowLog to
 * show that failures are logged at error level rather than thrown.
 */
package com.aldabex.mobile.common.network

import android.util.Log
import java.io.IOException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BaseConnectionFactoryTest {
    private val url = "https://localhost/orders"

    @After
    fun removeConfigurator() {
        NetworkSecurityHooker.securityConfigurator = null
    }

    @Test
    fun getAppliesCallerHeadersOverJsonDefaultWithModernTls() {
        // The caller's Content-Type overrides the factory's JSON default, and other caller headers
        // are added next to it.
        val conn = BaseConnectionFactory().get(url, mapOf("Content-Type" to "text/plain", "X-Id" to "7"))
        assertEquals("text/plain", conn.getRequestProperty("Content-Type"))
        assertEquals("7", conn.getRequestProperty("X-Id"))
        assertTrue(conn.doInput)
        // With no configurator installed, the factory puts its own TLS socket factory on the
        // connection.
        assertTrue(conn.sslSocketFactory is ModernSSLSocketFactory)
    }

    @Test
    fun postOpensForWritingWithJsonContentType() {
        val conn = BaseConnectionFactory().post(url)
        assertEquals("POST", conn.requestMethod)
        assertTrue(conn.doOutput)
        assertEquals("application/json; charset=utf-8", conn.getRequestProperty("Content-Type"))
    }

    @Test
    fun refusesPlainHttpAndMalformedUrls() {
        assertThrows(IOException::class.java) { BaseConnectionFactory().get("http://localhost/") }
        // A string with no scheme is a malformed URL; MalformedURLException is a subclass of
        // IOException, so it also satisfies this check.
        assertThrows(IOException::class.java) { BaseConnectionFactory().post("no url", null) }
    }

    @Test
    fun failingHeaderIsLoggedNotThrown() {
        // A newline in a header name is rejected when the header is set; the factory must log this
        // and still return the connection.
        BaseConnectionFactory().get(url, mapOf("Bad\nName" to "x"))
        // single() also requires that exactly one entry was logged under the tag.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ConnectionFactory").single().type)
    }

    @Test
    fun configuratorIsCheckedOncePerFactoryOnFirstConnection() {
        // apply returns the factory after its first get, so it has already read the configurator
        // while it was still null.
        val early = BaseConnectionFactory().apply { get(url) }
        NetworkSecurityHooker.securityConfigurator = object : SecurityConfigurator {}
        // The configurator came too late for early, so early keeps its own socket factory, while a
        // new factory sees it and leaves the connection's default in place.
        assertTrue(early.get(url).sslSocketFactory is ModernSSLSocketFactory)
        assertFalse(BaseConnectionFactory().get(url).sslSocketFactory is ModernSSLSocketFactory)
    }

    @Test
    fun socketsEnableOnlyApprovedSuitesInTheirOwnOrder() {
        // A socket from the platform default serves as the baseline for what the factory removes.
        val plain = SSLContext.getDefault().socketFactory.createSocket() as SSLSocket
        val socket = BaseConnectionFactory().get(url).sslSocketFactory.createSocket() as SSLSocket
        val suites = socket.enabledCipherSuites.toList()
        // This CBC suite is on by default, so its absence below shows filtering rather than a
        // platform that lacks it.
        assertTrue("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA" in plain.enabledCipherSuites)
        assertFalse("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA" in suites)
        // The order follows the socket's supported list: for example, supported [A, B, C] with
        // only C and B approved gives [B, C].
        assertEquals(plain.supportedCipherSuites.filter { it in suites }, suites)
        // A TLS 1.3 suite survives, so the approved set includes TLS 1.3 suites.
        assertTrue("TLS_AES_128_GCM_SHA256" in suites)
    }

    @Test
    fun socketKeepsItsOwnSuitesWhenNoneIsApprovedAndIsReturnedOnFailure() {
        val factory = ModernSSLSocketFactory(SSLContext.getDefault())
        val socket = mock(SSLSocket::class.java)
        `when`(socket.supportedProtocols).thenReturn(arrayOf("TLSv1", "TLSv1.2"))
        // No supported suite is approved, so the enabled suites must be left untouched rather than
        // set to an empty array.
        `when`(socket.supportedCipherSuites).thenReturn(arrayOf("TLS_NULL_WITH_NULL_NULL"))
        assertSame(socket, factory.configureSocket(socket))
        verify(socket).enabledProtocols = arrayOf("TLSv1.2")
        verify(socket, never()).enabledCipherSuites = org.mockito.ArgumentMatchers.any()
        val failing = mock(SSLSocket::class.java)
        // An exception during configuring is logged under SSLSocketFactory, and the socket is
        // returned unchanged.
        `when`(failing.supportedProtocols).thenThrow(IllegalStateException("closed"))
        assertSame(failing, factory.configureSocket(failing))
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("SSLSocketFactory").single().type)
    }
}
