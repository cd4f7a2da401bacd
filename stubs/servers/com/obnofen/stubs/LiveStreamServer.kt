// Stand-in of a live stream server: GET of a held path streams its bytes over and over, as a live channel
// never ends, until the client hangs up.
package com.obnofen.stubs

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class LiveStreamServer(private val streams: Map<String, ByteArray>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            val payload = streams[exchange.requestURI.path]
            if (payload == null) {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
                return@createContext
            }
            exchange.responseHeaders.add("Content-Type", "video/mp2t")
            exchange.sendResponseHeaders(200, 0)
            try {
                exchange.responseBody.use { out ->
                    while (true) {
                        out.write(payload)
                        out.flush()
                        Thread.sleep(20)
                    }
                }
            } catch (_: IOException) {
                // The client hung up.
            } catch (_: InterruptedException) {
            }
        }
    }

    fun start() = apply { server.start() }

    override fun close() = server.stop(0)
}
