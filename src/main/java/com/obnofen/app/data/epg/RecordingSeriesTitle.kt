package com.obnofen.app.data.epg
