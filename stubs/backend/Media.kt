/*
 * Part of the local backend stand-in (see ZenoraBackend.kt): the media it names, made in code —
 * a soft tone as a meditation's background music, a bell tone for each guidance clip, SRT
 * subtitles from the arrangement's text, a dark plain colour image as a meditation's poster, a
 * plain colour image for each catalogue picture, and the uploaded avatar. Served without a token,
 * as media players and image loaders send none.
 */
package stubs.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

internal fun ZenoraBackend.mediaRoutes() {
    get("/media/image/{}", auth = false) { call -> Media("image/png", png(call.segments[0])) }
    get("/media/avatar/{}", auth = false) { call ->
        Media("image/jpeg", users[call.segments[0].substringBefore('-').toLongOrNull()]?.avatar ?: throw NoSuchElementException())
    }
    get("/media/meditation/{}/{}", auth = false) { call ->
        val meditation = users.values.flatMap { it.meditations }.firstOrNull { it.id == call.segments[0].toLongOrNull() }
            ?: throw NoSuchElementException()
        val name = call.segments[1]
        val clip = name.removePrefix("clip-").substringBefore('.').toIntOrNull()?.let { meditation.guidance.getOrNull(it) }
        when {
            name == "bgm.wav" -> Media("audio/wav", wav(BGM_MILLIS, 110.0, 0.1, null))
            name == "poster.png" -> Media("image/png", png("meditation-${meditation.id}", 0.2f))
            clip != null && name.endsWith(".wav") -> Media("audio/wav", wav(CLIP_MILLIS, 528.0, 0.4, 1_500.0))
            clip != null && name.endsWith(".srt") -> Media("application/x-subrip; charset=utf-8", srt(clip, CLIP_MILLIS).toByteArray())
            else -> throw NoSuchElementException()
        }
    }
}

/** 8 kHz, 8-bit mono PCM: a sine tone, fading with [decayMillis] when given. */
private fun wav(durationMillis: Long, frequency: Double, volume: Double, decayMillis: Double?): ByteArray {
    val rate = 8_000
    val samples = (durationMillis * rate / 1000).toInt()
    val buffer = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put("RIFF".toByteArray()).putInt(36 + samples).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(samples)
    for (i in 0 until samples) {
        val millis = i * 1000.0 / rate
        val level = volume * (decayMillis?.let { exp(-millis / it) } ?: 1.0)
        buffer.put((128 + 127 * level * sin(2 * PI * frequency * i / rate)).toInt().toByte())
    }
    return buffer.array()
}

/** One cue a sentence, the clip's time shared out evenly. */
private fun srt(text: String, durationMillis: Long): String {
    val sentences = text.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }
    val slice = durationMillis / sentences.size
    fun time(millis: Long) = "%02d:%02d:%02d,%03d".format(millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000)
    return sentences.mapIndexed { index, sentence ->
        "${index + 1}\n${time(index * slice)} --> ${time((index + 1) * slice)}\n$sentence\n"
    }.joinToString("\n")
}

/** A 64×64 image of one colour, taken from the name so that each picture has its own. */
private fun png(name: String, brightness: Float = 0.8f): ByteArray {
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    graphics.color = Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.35f, brightness)
    graphics.fillRect(0, 0, 64, 64)
    graphics.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
