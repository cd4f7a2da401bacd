// Stand-in of The Movie Database API v3 (served under /3): search/movie, search/tv, movie/{id} and tv/{id} over the
// titles it is given, for one API key (another key gets HTTP 401). Tests reach it by rewriting the host of
// api.themoviedb.org in an OkHttp interceptor.
package com.obnofen.stubs

class TmdbServer(private val apiKey: String, private val titles: List<Title>) : StubServer() {
    /** A movie or a TV show ([tv]) with its details. */
    data class Title(val id: Int, val name: String, val tv: Boolean, val overview: String, val genres: List<String>, val date: String, val runtime: Int)

    override fun handle(call: Call): Reply {
        if (call.query["api_key"] != apiKey) return Reply(401, """{"status_code":7,"status_message":"Invalid API key"}""")
        val parts = call.path.removePrefix("/3/").split('/')
        return when {
            parts.size == 2 && parts[0] == "search" -> {
                val query = call.query["query"].orEmpty()
                val hits = titles.filter { it.tv == (parts[1] == "tv") && it.name.contains(query, ignoreCase = true) }
                ok(hits.joinToString(",", """{"page":1,"results":[""", """],"total_results":${hits.size}}""") { "{" + fields(it) + "}" })
            }
            parts.size == 2 -> titles.firstOrNull { it.id.toString() == parts[1] && it.tv == (parts[0] == "tv") }?.let { t ->
                val runtime = if (t.tv) """"episode_run_time":[${t.runtime}]""" else """"runtime":${t.runtime}"""
                ok("{" + fields(t) + ",$runtime,\"genres\":" + t.genres.withIndex().joinToString(",", "[", "]") { (i, g) -> """{"id":${i + 1},"name":${jsonString(g)}}""" } + "}")
            } ?: Reply(404, """{"status_code":34}""")
            else -> notFound
        }
    }

    private fun fields(t: Title): String {
        val (nameKey, dateKey) = if (t.tv) "name" to "first_air_date" else "title" to "release_date"
        return """"id":${t.id},"$nameKey":${jsonString(t.name)},"overview":${jsonString(t.overview)},"$dateKey":"${t.date}","poster_path":"/p${t.id}.jpg","backdrop_path":null,"vote_average":7.5"""
    }
}
