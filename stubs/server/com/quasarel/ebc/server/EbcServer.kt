/**
 * Stand-in for the app's backend (not served here): the corporate events, login, visits, profiles,
 * attachments and public video servers, on one local okhttp3 MockWebServer.
 */
package com.quasarel.ebc.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonParseException
import com.quasarel.ebc.AppConfig
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import okhttp3.mockwebserver.MockWebServer

/**
 * The backend on 127.0.0.1, a free port, with its [state] seeded from stubs/server/seed.json.
 *
 * Call [pointAppAt] before the app's first network call: AppConfig.customerEngagementBaseUrl is
 * computed once from baseUrl, and the Retrofit factories (CustomerEngagementServiceFactory,
 * LoginServiceFactory, VisitServiceFactory, ProfileServiceFactory) read their base URL once, on
 * first access. So one server serves a whole run (or JVM); tests start from the seed again with
 * [reset]. A test forces a 401-then-refresh with [expireAccessTokens], and a failing backend or a
 * lost network with [failRequests] and [dropConnections].
 */
class EbcServer private constructor(private val seed: File) {

    private val server = MockWebServer()

    /** What the server knows now; read it after the call under test has completed. */
    var state: ServerState = load(seed)
        private set

    /** Answers one request at a time; changes from outside take its lock too. Made once started. */
    private val dispatcher by lazy { EbcDispatcher({ state }, url("").removeSuffix("/")) }

    /** The absolute URL of path on this server, e.g. url("/login"). */
    fun url(path: String) = "http://127.0.0.1:${server.port}/" + path.removePrefix("/")

    /** Points every server URL of AppConfig at this server. */
    fun pointAppAt() {
        val root = url("").removeSuffix("/")
        AppConfig.baseUrl = root
        AppConfig.imageBaseUrl = root
        AppConfig.newsFeedBaseUrl = root
        AppConfig.corpsiteBaseUrl = root
        AppConfig.servicesBaseUrl = "$root/"
        AppConfig.customerEngagementBaseUrl = "$root/corporate-events/"
        AppConfig.vimeoBaseUrl = "$root/vimeo/"
    }

    /** Every access token issued so far is refused from now on; refresh tokens still work. */
    fun expireAccessTokens() = synchronized(dispatcher) { state.expireAccessTokens() }

    /** Every request is answered with this HTTP status from now on (until [reset]), as a failing backend answers. */
    fun failRequests(code: Int) = synchronized(dispatcher) { dispatcher.outage = code }

    /** Every connection is dropped before any answer from now on (until [reset]), as when the network is gone. */
    fun dropConnections() = synchronized(dispatcher) { dispatcher.outage = 0 }

    /** Drops every change, session, log line and outage: the state is the seed's again. */
    fun reset() = synchronized(dispatcher) {
        state = load(seed)
        dispatcher.outage = null
    }

    fun shutdown() = server.shutdown()

    companion object {
        private const val SEED = "stubs/server/seed.json"

        /** Starts a server seeded from seed (by default the project's seed.json). */
        fun start(seed: File = seedFile()): EbcServer = EbcServer(seed).apply {
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            server.dispatcher = dispatcher
        }

        private fun load(seed: File) = seedGson.fromJson(seed.readText(), ServerState::class.java)

        /** stubs/server/seed.json in the working directory or the nearest folder above it. */
        fun seedFile(): File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, SEED) }
            .firstOrNull { it.isFile } ?: throw IllegalStateException("$SEED not found above ${System.getProperty("user.dir")}")

        private val relativeDate = Regex("today(?:([+-]\\d+))?(?:[ T](\\d{1,2}):(\\d{2}))?")

        /** Reads seed dates: "today", "today+2", "today-1 14:30" (local time) or ISO 8601. */
        private val seedGson = GsonBuilder().registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ ->
            val text = json.asString
            relativeDate.matchEntire(text)?.let { match ->
                val (days, hour, minute) = match.destructured
                Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, days.ifEmpty { "0" }.toInt())
                    set(Calendar.HOUR_OF_DAY, hour.ifEmpty { "0" }.toInt())
                    set(Calendar.MINUTE, minute.ifEmpty { "0" }.toInt())
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.time
            } ?: runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(text) }.getOrElse { throw JsonParseException(text, it) }
        }).create()
    }
}

/** Writes plain PNG images, for the asset pictures the server hands out. */
internal object Png {

    /** A width x height image of one colour (0xRRGGBB). */
    fun solid(width: Int, height: Int, rgb: Int): ByteArray {
        val pixels = ByteArrayOutputStream()
        repeat(height) {
            pixels.write(0)
            repeat(width) { pixels.write(rgb shr 16 and 0xFF); pixels.write(rgb shr 8 and 0xFF); pixels.write(rgb and 0xFF) }
        }
        val deflated = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(pixels.toByteArray()) } }
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk("IHDR", header.toByteArray())
            chunk("IDAT", deflated.toByteArray())
            chunk("IEND", ByteArray(0))
        }.toByteArray()
    }

    private fun ByteArrayOutputStream.chunk(type: String, data: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(data) }
        DataOutputStream(this).apply {
            writeInt(data.size)
            write(type.toByteArray())
            write(data)
            writeInt(crc.value.toInt())
        }
    }
}
