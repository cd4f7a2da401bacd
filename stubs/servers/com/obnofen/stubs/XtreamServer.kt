// Stand-in of an Xtream Codes panel: player_api.php (account info and the live/VOD/series actions), get.php,
// xmltv.php and the live, movie, series and timeshift stream URLs, answering from the lists it is given
// for one account. A wrong username or password gets HTTP 401.
package com.obnofen.stubs

class XtreamServer(
    private val username: String,
    private val password: String,
    private val live: List<Stream>,
    private val vod: List<Stream> = emptyList(),
    private val series: List<Series> = emptyList(),
    private val programmes: List<Programme> = emptyList(),
    /** A movie category's name to the name of the category (a collection) it sits in. */
    private val vodParents: Map<String, String> = emptyMap(),
) : StubServer() {
    /** The account's connections in use and its limit, as player_api.php reports them. */
    var activeConnections = 0
    var maxConnections = 2

    /** A live channel or a movie; [epgId] is the XMLTV id of a channel, [archiveDays] its catch-up days (0: none), [rating] a movie's rating. */
    data class Stream(val id: Int, val name: String, val category: String, val epgId: String? = null, val plot: String = "", val archiveDays: Int = 0, val rating: String = "")

    /** A series with its seasons: season number to episode titles (episode ids are assigned from [id]); [lastModified] its last_modified. */
    data class Series(val id: Int, val name: String, val category: String, val seasons: Map<Int, List<String>>, val lastModified: String = "")

    private fun episodeId(series: Series, season: Int, index: Int) = series.id * 1000 + season * 100 + index + 1

    private fun categoryId(names: List<String>, name: String) = (names.distinct().indexOf(name) + 1).toString()

    /** The categories of [names], then the parents [parents] names; a category's parent_id is its parent's id, else 0. */
    private fun categories(names: List<String>, parents: Map<String, String> = emptyMap()): String {
        val all = (names + parents.values).distinct()
        return all.joinToString(",", "[", "]") {
            """{"category_id":"${categoryId(all, it)}","category_name":${jsonString(it)},"parent_id":${parents[it]?.let { p -> categoryId(all, p) } ?: 0}}"""
        }
    }

    override fun handle(call: Call): Reply {
        val q = call.query
        val parts = call.path.trim('/').split('/')
        val credentials = if (call.path.endsWith(".php")) q["username"] to q["password"] else parts.getOrNull(1) to parts.getOrNull(2)
        if (credentials != username to password) return Reply(401, """{"user_info":{"auth":0}}""")
        return when (parts[0]) {
            "player_api.php" -> playerApi(q["action"], q)
            "get.php" -> ok(m3u(), "audio/x-mpegurl")
            "xmltv.php" -> ok(xmltv(programmes), "application/xml")
            "live" -> stream(live.map { it.id }, parts.last())
            "movie" -> if (parts.last().substringBefore('.').toIntOrNull() in vod.map { it.id }) wav(60) else notFound
            // An episode is a short progressive file the player plays to its end.
            "series" -> if (parts.last().substringBefore('.').toIntOrNull() in series.flatMap { s -> s.seasons.flatMap { (n, eps) -> eps.indices.map { episodeId(s, n, it) } } }) wav(5) else notFound
            // /timeshift/user/pass/minutes/yyyy-MM-dd:HH-mm/id.m3u8
            "timeshift" -> if (parts.size == 6 && Regex("""\d{4}-\d\d-\d\d:\d\d-\d\d""").matches(parts[4])) stream(live.map { it.id }, parts[5]) else notFound
            else -> notFound
        }
    }

    private fun stream(ids: List<Int>, file: String) =
        if (file.substringBefore('.').toIntOrNull() in ids) hls(file) else notFound

    private fun playerApi(action: String?, q: Map<String, String>): Reply = when (action) {
        null -> ok("""{"user_info":{"username":${jsonString(username)},"auth":1,"status":"Active","active_cons":"$activeConnections","max_connections":"$maxConnections"},"server_info":{"url":"127.0.0.1"}}""")
        "get_live_categories" -> ok(categories(live.map { it.category }))
        "get_live_streams" -> ok(live.joinToString(",", "[", "]") {
            """{"stream_id":${it.id},"name":${jsonString(it.name)},"category_id":"${categoryId(live.map { s -> s.category }, it.category)}","epg_channel_id":${it.epgId?.let(::jsonString) ?: "null"},"tv_archive":${if (it.archiveDays > 0) 1 else 0},"tv_archive_duration":${it.archiveDays}}"""
        })
        "get_vod_categories" -> ok(categories(vod.map { it.category }, vodParents))
        "get_vod_streams" -> ok(vod.joinToString(",", "[", "]") {
            """{"stream_id":${it.id},"name":${jsonString(it.name)},"category_id":"${categoryId(vod.map { s -> s.category }, it.category)}","container_extension":"mp4","plot":${jsonString(it.plot)},"rating":${jsonString(it.rating)}}"""
        })
        "get_series_categories" -> ok(categories(series.map { it.category }))
        "get_series" -> ok(series.joinToString(",", "[", "]") {
            """{"series_id":${it.id},"name":${jsonString(it.name)},"category_id":"${categoryId(series.map { s -> s.category }, it.category)}","last_modified":${jsonString(it.lastModified)}}"""
        })
        "get_series_info" -> series.firstOrNull { it.id.toString() == q["series_id"] }?.let { s ->
            ok(s.seasons.entries.joinToString(",", """{"info":{"name":${jsonString(s.name)}},"episodes":{""", "}}") { (n, titles) ->
                "\"$n\":" + titles.withIndex().joinToString(",", "[", "]") { (i, title) ->
                    """{"id":"${episodeId(s, n, i)}","title":${jsonString(title)},"episode_num":${i + 1},"container_extension":"mkv"}"""
                }
            })
        } ?: ok("[]")
        else -> ok("[]")
    }

    private fun m3u() = live.joinToString("\n", "#EXTM3U\n") {
        "#EXTINF:-1 tvg-id=\"${it.epgId.orEmpty()}\" group-title=\"${it.category}\",${it.name}\n$baseUrl/live/$username/$password/${it.id}.ts"
    }
}
