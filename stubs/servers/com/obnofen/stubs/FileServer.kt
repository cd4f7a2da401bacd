// Stand-in of a plain web server holding M3U playlists and XMLTV guides: GET of a held path returns its text.
package com.obnofen.stubs

class FileServer(private val files: Map<String, String>) : StubServer() {
    override fun handle(call: Call): Reply {
        val text = files[call.path] ?: return notFound
        return ok(text, if (call.path.endsWith(".xml")) "application/xml" else "audio/x-mpegurl")
    }
}
