/*
 * Sends one POST and returns its status and body text as a Response. The body stream is copied
 * whole into the request, the status then decides which stream is read, and the connection is
 * dropped afterwards whether or not the call threw.
 */
package app.tracking.http

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/** The analytics store's HTTP: one POST of a body stream with the given headers. */
object HttpClient {
    class Response(val status: Int, val body: String)

    fun post(url: String, headers: Map<String, String?>, body: InputStream, connectTimeout: Int, readTimeout: Int): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = connectTimeout
            connection.readTimeout = readTimeout
            for ((name, value) in headers) connection.setRequestProperty(name, value)
            connection.outputStream.use { body.copyTo(it) }
            val status = connection.responseCode
            // Statuses of 400 and up read the error stream, which can be null; that case yields an
            // empty body string.
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            return Response(status, stream?.use { String(it.readBytes()) } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
