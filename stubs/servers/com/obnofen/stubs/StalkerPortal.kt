// Stand-in of a Stalker (Ministra) middleware portal at /portal.php for one set-top box MAC: handshake with a
// Bearer token, get_profile, live genres and channels (paged ordered lists), EPG (get_epg_info, get_short_epg),
// VOD categories, movies and series with their seasons and episodes, and create_link for live, archive and VOD,
// whose links play from /play/ while the token is valid.
package com.obnofen.stubs

import java.util.UUID

class StalkerPortal(
    private val mac: String,
    private val channels: List<Channel>,
    private val vod: List<Movie> = emptyList(),
    private val programmes: List<Programme> = emptyList(),
    private val pageSize: Int = 2,
) : StubServer() {
    /** A live channel in genre [genre]; [xmltvId] keys its programmes. */
    data class Channel(val id: Int, val name: String, val genre: String, val xmltvId: String, val archiveDays: Int = 0)

    /** A movie, or a series when [seasons] (season number to episode titles) is set. */
    data class Movie(val id: Int, val name: String, val category: String, val seasons: Map<Int, List<String>>? = null)

    private var token: String? = null

    private fun genreId(genre: String) = (channels.map { it.genre }.distinct().indexOf(genre) + 1).toString()

    private fun categoryId(name: String) = (vod.map { it.category }.distinct().indexOf(name) + 1).toString()

    override fun handle(call: Call): Reply {
        val q = call.query
        if (call.path.startsWith("/play/")) return if (q["play_token"] == token && token != null) hls(call.path) else Reply(403, "", "text/plain")
        if (call.path != "/portal.php") return notFound
        // A portal held without a MAC lets any box in; otherwise the box's cookie must name the MAC.
        if (mac.isNotEmpty() && call.headers.getFirst("Cookie")?.contains("mac=$mac") != true) return Reply(403, "", "text/plain")
        val type = q["type"]
        val action = q["action"]
        if (type == "stb" && action == "handshake") {
            token = UUID.randomUUID().toString().replace("-", "")
            return ok("""{"js":{"token":"$token","random":"${token!!.take(8)}"}}""")
        }
        if (call.headers.getFirst("Authorization") != "Bearer $token") return Reply(401, "", "text/plain")
        val js = when ("$type/$action") {
            "stb/get_profile" -> """{"id":1,"name":"stand-in","mac":"$mac","status":0}"""
            "itv/get_genres" -> channels.map { it.genre }.distinct().joinToString(",", "[", "]") { """{"id":"${genreId(it)}","title":${jsonString(it)}}""" }
            "itv/get_all_channels" -> page(channels, 1, channels.size, ::channelJson)
            "itv/get_ordered_list" -> page(channels.filter { q["genre"] == "*" || genreId(it.genre) == q["genre"] }, q.page(), pageSize, ::channelJson)
            "itv/get_epg_info" -> channels.joinToString(",", """{"data":{""", "}}") { ch -> "\"${ch.id}\":" + epg(ch) }
            "itv/get_short_epg" -> """{"data":${channels.firstOrNull { it.id.toString() == q["ch_id"] }?.let(::epg) ?: "[]"}}"""
            "vod/get_categories" -> vod.map { it.category }.distinct().joinToString(",", "[", "]") { """{"id":"${categoryId(it)}","title":${jsonString(it)}}""" }
            "vod/get_ordered_list" -> vodList(q)
            "itv/create_link", "tv_archive/create_link", "vod/create_link" -> link(type!!, q["cmd"].orEmpty()) ?: return ok("""{"js":{"error":"nothing to play"}}""")
            else -> return ok("""{"js":[]}""")
        }
        return ok("""{"js":$js}""")
    }

    private fun Map<String, String>.page() = this["p"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1

    private fun <T> page(items: List<T>, page: Int, size: Int, json: (T) -> String) =
        items.drop((page - 1) * size).take(size).joinToString(",", """{"total_items":${items.size},"max_page_items":$size,"data":[""", "]}", transform = json)

    private fun channelJson(ch: Channel) =
        """{"id":"${ch.id}","name":${jsonString(ch.name)},"cmd":"ffrt http://localhost/ch/${ch.id}","xmltv_id":"${ch.xmltvId}","tv_archive":${if (ch.archiveDays > 0) 1 else 0},"tv_archive_duration":${ch.archiveDays * 24}}"""

    private fun epg(ch: Channel) = programmes.filter { it.channelId == ch.xmltvId }.withIndex().joinToString(",", "[", "]") { (i, p) ->
        """{"id":"${ch.id}0$i","name":${jsonString(p.title)},"descr":${jsonString(p.description)},"start_timestamp":"${p.startMs / 1000}","stop_timestamp":"${p.stopMs / 1000}","ch_id":"${ch.id}"}"""
    }

    private fun vodList(q: Map<String, String>): String {
        val movieId = q["movie_id"]
        if (movieId != null) {
            val seasons = vod.firstOrNull { it.id.toString() == movieId }?.seasons.orEmpty()
            val seasonId = q["season_id"] ?: "0"
            // season_id 0 lists the seasons; "<movie>:<n>" lists that season's episodes.
            val rows = if (seasonId == "0") {
                seasons.keys.map { """{"id":"$movieId:$it","name":"Season $it","is_season":1}""" }
            } else {
                seasons[seasonId.substringAfter(':').toIntOrNull()].orEmpty().withIndex().map { (i, title) ->
                    """{"id":"$seasonId:${i + 1}","name":${jsonString(title)},"series_number":"${i + 1}","cmd":"/media/file_$movieId-$seasonId-${i + 1}.mpg"}"""
                }
            }
            return page(rows, q.page(), pageSize) { it }
        }
        val items = vod.filter { q["category"] == "*" || categoryId(it.category) == q["category"] }
        return page(items, q.page(), pageSize) { m ->
            """{"id":"${m.id}","name":${jsonString(m.name)},"category_id":"${categoryId(m.category)}","is_series":${if (m.seasons != null) 1 else 0},"cmd":"/media/${m.id}.mpg"}"""
        }
    }

    /** create_link: the cmd must name something the portal holds; the link carries the session's token. */
    private fun link(type: String, cmd: String): String? {
        val known = when (type) {
            "itv" -> channels.any { cmd.endsWith("/ch/${it.id}") }
            "tv_archive" -> channels.any { ch -> programmes.count { it.channelId == ch.xmltvId }.let { n -> (0 until n).any { cmd == "auto /media/${ch.id}0$it.mpg" } } }
            else -> cmd.startsWith("/media/") && vod.any { cmd.startsWith("/media/${it.id}.") || cmd.startsWith("/media/file_${it.id}-") }
        }
        if (!known) return null
        val target = cmd.substringAfterLast('/').substringBefore('.')
        return """{"id":"1","cmd":"ffmpeg $baseUrl/play/$type/$target.m3u8?play_token=$token"}"""
    }
}
